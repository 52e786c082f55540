/*
 * Callback that receives a call result.
 */
package max;

public interface ResultHandler {
    void onResult(CallResult result);
}
