package max;

/**
 * The type with only one value: the Unit object.
 */
public final class Unit {
  public static final Unit INSTANCE = new Unit();

  @Override
  public java.lang.String toString() {
    // Renders as kotlin.Unit. Share INSTANCE rather than creating new values.
    return "kotlin.Unit";
  }
}
