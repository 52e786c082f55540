package max;

import android.content.Context;

/**
 * The provisioning server refused the configuration request. Either a known provisioning error,
 * which knows how to handle itself, or a plain message from the server.
 */
public final class PPSConfigException extends RuntimeException {
    public final Context context;
    /** Null when the server gave only a message. */
    public final ProvisioningError provisioningError;
    /** The server's message; used when provisioningError is null. */
    public final String errorMessage;

    public PPSConfigException(Context context, ProvisioningError provisioningError, String errorMessage) {
        super(provisioningError != null ? provisioningError.toString() : errorMessage);
        this.context = context;
        this.provisioningError = provisioningError;
        this.errorMessage = errorMessage;
    }
}
