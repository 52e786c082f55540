/*
 * On click, logs the action and starts an ACTION_VIEW intent for the stored URL from the login
 * activity, so the system chooses the app that opens it.
 */
package max;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cysadex.login.frontend.LoginActivity;

/** Opens the brand's create-account page from the login screen's link. */
public final class CreateAccountClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final String url;

    public CreateAccountClickListener(LoginActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // Logging comes first, so the click is recorded even when starting the activity throws
        // because nothing handles the URL.
        LoginActivity.logger.logUser("Clicked 'Create account'");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
}
