package max;

/**
 * Joins ResultCallable and ResultFunction for one result type; declares nothing itself.
 */
public interface CombinedCallback<R> extends ResultCallable<R>, ResultFunction<R> {
}
