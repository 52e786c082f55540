package max;

import android.content.Intent;

/**
 * The callback for a login deferred until the user is present; it reports the result the same way
 * as ResendCallback.
 */
public final class UserPresentCallback extends ResendCallback {
    public UserPresentCallback(ImIntentHandler handler, Intent intent, String action) {
        super(handler, intent, action);
    }
}
