/*
 * Click handler for the login screen that logs the user's action before opening the problem-report
 * activity.
 */
package max;

import android.content.Intent;
import android.view.View;

import com.cysadex.login.frontend.LoginActivity;
import com.cysadex.settings.frontend.ReportAProblemActivity;

/** Opens the report-a-problem screen from the login screen's submit diagnostics link. */
public final class LoginDialogListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LoginActivity.logger.logUser("Clicked 'Submit diagnostics'");
        Intent intent = new Intent(activity, ReportAProblemActivity.class);
        // False marks this launch as not coming from settings.
        intent.putExtra("LaunchedFromSettings", false);
        activity.startActivity(intent);
    }
}
