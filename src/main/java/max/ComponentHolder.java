/*
 * Declares one shared static object, EMPTY_LOCK, created once when the class loads.
 */
package max;

public abstract class ComponentHolder<T> {
    public static final Object EMPTY_LOCK = new Object() {
    };
}
