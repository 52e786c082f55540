/*
 * Callback that receives a single value of type S.
 */
package max;

public interface ValueCallback<S> {
    void onValue(S value);
}
