/*
 * Declares a single callback that receives one result of type S.
 */
package max;

public abstract class ResultCallback<S> {
    public abstract void onResult(S result);
}
