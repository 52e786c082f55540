package max;

/**
 * A test for stream items: the app's name for io.reactivex.functions.Predicate.
 */
public interface Predicate<T> extends io.reactivex.functions.Predicate<T> {
}
