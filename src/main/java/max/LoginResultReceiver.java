package max;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the outcome of COMPLETE_LOGIN (a ResultCode ordinal) on the session's handler and logs
 * it.
 */
public final class LoginResultReceiver extends ResultReceiver {
    public final Handler sessionHandler;

    public LoginResultReceiver(Handler handler, Handler sessionHandler) {
        super(handler);
        this.sessionHandler = sessionHandler;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        ResultCode[] codes = ResultCode.values();
        ResultCode code = resultCode >= 0 && resultCode < codes.length ? codes[resultCode] : null;
        ConversationRepository.LOG.info("IM login finished: " + code);
    }
}
