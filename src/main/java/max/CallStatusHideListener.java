/*
 * Click handler for the call status screen: on click it logs the hide and finishes the
 * CTDCallStatusActivity it was built with.
 */
package max;

import android.app.Activity;
import android.view.View;

import com.cysadex.ctd.frontend.CTDCallStatusActivity;

import java.util.Objects;

public final class CallStatusHideListener implements View.OnClickListener {
    public final CTDCallStatusActivity activity;

    public CallStatusHideListener(CTDCallStatusActivity cTDCallStatusActivity) {
        this.activity = cTDCallStatusActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        // A listener built with a null activity throws NullPointerException here, at click time.
        Objects.requireNonNull(activity);
        CTDCallStatusActivity.logger.debug("Hide CTD call");
        activity.finish();
    }
}
