package max;

import android.view.View;

import com.cysadex.ctd.frontend.CTDCallStatusActivity;

/** The CTD status screen's end button: ends the call, then closes the screen. */
public final class EndCallClickListener implements View.OnClickListener {
    public final CTDCallStatusActivity activity;

    public EndCallClickListener(CTDCallStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CTDCallStatusActivity.logger.debug("End CTD call");
        CtdCallService callService = activity.callService;
        // The service is null before it connects and after it disconnects.
        if (callService != null) {
            callService.stop();
        }
        activity.finish();
    }
}
