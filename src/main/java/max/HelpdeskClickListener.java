/*
 * Looks up FeatureFlags from Koin on every click rather than once. It then places the call with
 * the number from the activity's current brand configuration, passing null for the last two
 * arguments.
 */
package max;

import android.view.View;

import com.cysadex.login.frontend.LoginActivity;

import org.koin.java.KoinJavaComponent;

/** Calls the brand's helpdesk number from the login screen's link. */
public final class HelpdeskClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public HelpdeskClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LoginActivity.logger.logUser("Clicked 'Phone helpdesk'");
        FeatureFlags telephony = KoinJavaComponent.get(FeatureFlags.class);
        telephony.placeCall(activity, activity.getBrandConfig().getHelpdeskNumber(), null, null);
    }
}
