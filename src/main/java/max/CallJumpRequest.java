package max;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/** A call jump asked for from a call screen. */
public final class CallJumpRequest {
    private CallJumpRequest() {
    }

    /**
     * Gets the jump's result as the JumpResult ordinal. A failure other than the silent ones shows
     * a toast; every result ends with onFinished.
     */
    public abstract static class Receiver extends ResultReceiver {
        public final Toaster toaster;

        public Receiver(Handler handler, Toaster toaster) {
            super(handler);
            this.toaster = toaster;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            JumpResult[] results = JumpResult.values();
            JumpResult result = resultCode >= 0 && resultCode < results.length ? results[resultCode] : JumpResult.FAILED;
            onResult(result);
            switch (result) {
                case SUCCESS:
                case FEATURE_ALREADY_SET:
                case SERVICE_NOT_SUPPORTED:
                    break;
                case NO_RESPONSE:
                    onNoResponse();
                    break;
                default:
                    toaster.showToastById(R.string.call_jump_network_error);
                    break;
            }
            onFinished();
        }

        public void onResult(JumpResult result) {
        }

        public void onNoResponse() {
        }

        public void onFinished() {
        }
    }
}
