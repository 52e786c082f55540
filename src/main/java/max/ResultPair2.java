/*
 * Holds a ResultHandler and a ResponseData together, both final and set once.
 */
package max;

public final class ResultPair2 {
    public final ResultHandler callback;
    public final ResponseData responseData;

    public ResultPair2(ResultHandler callback, ResponseData responseData) {
        this.callback = callback;
        this.responseData = responseData;
    }
}
