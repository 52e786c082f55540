/*
 * Checked exception carrying a message and, optionally, its causing exception.
 */
package max;

public class LaunchException extends Exception {

    public LaunchException(String message) {
        super(message);
    }

    public LaunchException(String message, Exception cause) {
        super(message, cause);
    }
}
