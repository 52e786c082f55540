package max;

import kotlin.Function;
import kotlin.reflect.KCallable;

/**
 * Joins KCallable and Function for one result type; declares nothing itself.
 */
public interface CombinedCallback<R> extends KCallable<R>, Function<R> {
}
