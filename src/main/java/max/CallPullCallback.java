/*
 * Reacts to the outcome of a call pull started from CallPullActivity by updating that activity's
 * views. Success marks the activity to finish once stopped and shows the pulling text. A failure
 * listed in the activity's SILENT_ERRORS puts the screen back into a ready-to-retry state, while
 * any other failure fades the activity out.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysadex.calljump.frontend.CallPullActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public final class CallPullCallback extends CallJumpClient.ResultCallback {
    public final CallPullActivity activity;

    public CallPullCallback(CallPullActivity callPullActivity, Handler handler, Toaster toaster) {
        super(handler, toaster);
        this.activity = callPullActivity;
    }

    @Override
    public void onSuccess() {
        CallPullActivity.LOG.info("Call Pull succeeded");
        // Finishing is deferred until the activity stops, so the screen stays up while the call
        // moves over.
        this.activity.finishWhenStopped = true;
        ((TextView) this.activity.findViewById(R.id.description)).setText(R.string.call_status_pulling_call);
    }

    @Override
    public void onFailure(JumpResult jumpResult) {
        Intrinsics.checkNotNullParameter(jumpResult, "result");
        CallPullActivity.LOG.info("Call pull failed");
        // These errors return before fadeOutActivity, so the activity stays open for another
        // attempt.
        if (CallPullActivity.SILENT_ERRORS.contains(jumpResult)) {
            CallPullActivity.LOG.info("Error was one where instead of ending the activity we should retry");
            ((TextView) this.activity.findViewById(R.id.description)).setText(R.string.call_status_active_call);
            // Undoes the in-progress look so the pull button can be pressed again: the button is
            // re-enabled, the progress bar is removed from layout and the icon is shown.
            ImageView callPullButton = (ImageView) this.activity.findViewById(R.id.callPullButton);
            callPullButton.setEnabled(true);
            View progressBar = (ProgressBar) this.activity.findViewById(R.id.callPullProgressBar);
            progressBar.setVisibility(View.GONE);
            View callPullIcon = (ImageView) this.activity.findViewById(R.id.callPullIcon);
            callPullIcon.setVisibility(View.VISIBLE);
            return;
        }
        this.activity.fadeOutActivity();
    }
}
