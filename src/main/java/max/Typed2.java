/*
 * Implemented by objects that can report their TypeInfo through getType.
 */
package max;

public interface Typed2 {
    public abstract TypeInfo getType();
}
