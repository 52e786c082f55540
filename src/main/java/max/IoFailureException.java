/*
 * IOException that can be built from either a message or a wrapped cause.
 */
package max;

import java.io.IOException;

public class IoFailureException extends IOException {
    public IoFailureException(String message) {
        super(message);
    }

    public IoFailureException(Exception cause) {
        super(cause);
    }
}
