package max;

public final class NoOpAction extends vx2 implements ow2 {
  public static final NoOpAction INSTANCE = new NoOpAction();

  @Override
  public Object j() {
    // Shared callback for cases where success needs no further action.
    return gu2.a;
  }

  public NoOpAction() {
    super(0);
  }
}
