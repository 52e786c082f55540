/*
 * Click listener that makes a view act like the back key by calling onBackPressed on its dial-out
 * activity.
 */
package max;

import android.view.View;

import com.cysadex.meeting.frontend.DialOutActivity;

public final class DialOutBackListener implements View.OnClickListener {

    public final DialOutActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public DialOutBackListener(DialOutActivity activity) {
        this.activity = activity;
    }
}
