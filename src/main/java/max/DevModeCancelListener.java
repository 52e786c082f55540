/*
 * Click listener for the DevModeDialog's Cancel button that only logs the click through
 * ReportAProblemActivity's logger; INSTANCE is a shared, stateless instance.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.settings.frontend.ReportAProblemActivity;

public final class DevModeCancelListener implements DialogInterface.OnClickListener {
    public static final DevModeCancelListener INSTANCE = new DevModeCancelListener();

    public DevModeCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReportAProblemActivity.logger.logUser("Clicked 'Cancel' button on DevModeDialog");
    }
}
