/*
 * Exposes a header, a list of items and a loading flag, and extends Kotlin's annotated-element
 * interface.
 */
package max;

import java.util.List;

public interface ChatScreenState extends kotlin.reflect.KAnnotatedElement {
   kotlin.reflect.KClassifier getHeader();

   List<kotlin.reflect.KTypeProjection> getItems();

   boolean isLoading();
}
