/*
 * Reflection-style classifier describing a type parameter by its name, upper bounds and variance.
 */
package max;

import java.util.List;

import kotlin.reflect.KClassifier;
import kotlin.reflect.KVariance;

public interface TypeParameter extends KClassifier {
    String getName();

    List<ChatScreenState> getUpperBounds();

    KVariance getVariance();
}
