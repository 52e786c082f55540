/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package max;

public final class AppException extends Exception {
    public AppException(String msg) {
        super(msg);
    }
}
