package max;

import android.os.Handler;

/**
 * The mailbox's work manager, through which CallJumper queues call jumps (the single-step transfer
 * that JumpCallWorkItem sends to the provider), and the callback told of their result.
 */
public final class CallJumpClient {
    public final WorkRequestManager workManager;

    public CallJumpClient(WorkRequestManager workManager) {
        this.workManager = workManager;
    }

    /** Told on its handler whether the jump succeeded; failures other than the silent ones also show a toast. */
    public abstract static class ResultCallback extends CallJumpRequest.Receiver {
        public ResultCallback(Handler handler, Toaster toaster) {
            super(handler, toaster);
        }

        @Override
        public void onResult(JumpResult result) {
            if (result == JumpResult.SUCCESS) {
                onSuccess();
            } else {
                onFailure(result);
            }
        }

        public abstract void onSuccess();

        public abstract void onFailure(JumpResult result);
    }
}
