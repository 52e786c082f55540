/*
 * Unchecked exception for lifecycle failures, with or without a wrapped cause.
 */
package max;

public final class LifecycleException extends RuntimeException {
    public LifecycleException(String string) {
        super(string);
    }

    public LifecycleException(String string, Exception ex) {
        super(string, ex);
    }
}
