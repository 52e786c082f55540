package max;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A call on which a response can be retrieved.
 */
public interface Call extends Cloneable {
    /**
     * Executes the request and returns its response.
     */
    Response execute();

    /**
     * Enqueues this call, reporting to the given callback.
     */
    void enqueue(ResponseCallback callback);

    /**
     * Cancels the request.
     */
    void cancel();

    /**
     * Returns whether or not this call has been executed.
     */
    boolean isExecuted();

    /**
     * Returns the request associated with this call.
     */
    Request getRequest();

    /**
     * Turns a Request into a Call, which can then be run with execute or enqueue.
     */
    interface Factory {
        Call newCall(Request request);
    }
}
