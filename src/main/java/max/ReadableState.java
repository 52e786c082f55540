/*
 * Kotlin reflection classifier with checks for final, open and abstract, an instance test, a name,
 * and getValue returning a T.
 */
package max;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;
import kotlin.reflect.KDeclarationContainer;

public interface ReadableState<T> extends KDeclarationContainer, KAnnotatedElement, KClassifier {
    @Override
    int hashCode();

    boolean isFinal();

    boolean isOpen();

    T getValue();

    boolean isAbstract();

    boolean isInstance(Object value);

    String getName();
}
