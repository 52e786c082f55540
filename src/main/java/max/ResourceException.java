/*
 * Android runtime exception that carries only a message.
 */
package max;

import android.util.AndroidRuntimeException;

public final class ResourceException extends AndroidRuntimeException {
    public ResourceException(String message) {
        super(message);
    }
}
