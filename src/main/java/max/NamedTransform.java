package max;

/**
 * Abstract one-step transform whose toString shows the simple class name and the identity hash in
 * hex.
 */
public abstract class NamedTransform {

  public abstract Object apply( Object runtimeClassContainer);
  
  @Override
  public String toString() {
    return getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(this));
  }

}
