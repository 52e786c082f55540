package max;

public final class ItemTypeMapper extends vx2 implements zw2 {
  @Override
  public Object o(Object item) {
    // Items must be g53 instances; any other item throws ClassCastException.
    f53 descriptor = (g53) item;
    tx2.d(descriptor, "it");
    nq3 type = descriptor.getType();
    tx2.d(type, "it.type");
    return i13.e(type);
  }

  public ItemTypeMapper() {
    super(1);
  }

  public static final ItemTypeMapper INSTANCE = new ItemTypeMapper();
}
