/*
 * Contract for objects that expose their Lifecycle through getLifecycle().
 */
package max;

public interface LifecycleOwner {
    public abstract Lifecycle getLifecycle();
}
