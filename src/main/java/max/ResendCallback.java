package max;

import android.content.Intent;

/**
 * Reports the result of the deferred intent action to the intent's receiver once the session
 * manager has finished.
 */
public class ResendCallback implements ImSessionManager.ResultListener {
    public final ImIntentHandler handler;
    public final Intent intent;
    public final String action;

    public ResendCallback(ImIntentHandler handler, Intent intent, String action) {
        this.handler = handler;
        this.intent = intent;
        this.action = action;
    }

    @Override
    public void onResult(ResultCode resultCode) {
        handler.notifyReceiver(intent, action, resultCode);
    }
}
