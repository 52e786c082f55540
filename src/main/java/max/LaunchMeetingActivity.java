package max;

import android.app.Activity;
import android.os.Bundle;

import org.koin.java.KoinJavaComponent;

/**
 * Started from the meeting screens to act for them without a screen of its own: with
 * ACTION_SIGN_IN_TO_CHAT it asks AppService to sign in to chat, then finishes.
 */
public final class LaunchMeetingActivity extends Activity {
    public static final String ACTION_SIGN_IN_TO_CHAT =
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.SIGN_IN_TO_CHAT";

    public static final TaggedLogger LOG = new TaggedLogger(LaunchMeetingActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        LOG.info("Launched with action " + action);
        if (ACTION_SIGN_IN_TO_CHAT.equals(action)) {
            KoinJavaComponent.get(ImHelper.class).startAppService(this);
        }
        finish();
    }
}
