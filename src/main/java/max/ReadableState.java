package max;

/**
 * Adds a typed getValue to the declaration, annotation and classifier views.
 */
public interface ReadableState<T> extends DeclarationContainer, AnnotatedElement, Classifier {
    @Override
    int hashCode();

    boolean isFinal();

    boolean isOpen();

    T getValue();

    boolean isAbstract();

    boolean isInstance(Object value);

    String getName();
}
