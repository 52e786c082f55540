/*
 * Describes one parameter of a callable: its position, name, type and kind, and whether it has a
 * default or is vararg.
 */
package max;

public interface Parameter extends kotlin.reflect.KAnnotatedElement {
    boolean hasDefault();

    int getIndex();

    Kind getKind();

    String getName();

    ChatScreenState getType();

    boolean isVararg();

    public enum Kind {
        INSTANCE,
        EXTENSION_RECEIVER,
        VALUE;
    }
}
