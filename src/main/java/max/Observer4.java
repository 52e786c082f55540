/*
 * Observer callbacks for a subscription handle, each item, an error, and completion.
 */
package max;

public interface Observer4<T> {
    void onSubscribe(Cancellable subscription);

    void onNext(T item);

    void onError(Throwable error);

    void onComplete();
}
