package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.app.Activity;
import android.content.Intent;

import com.cysadex.global.frontend.SplashScreenActivity;

/**
 * Class for handling the appropriate UI when the account for an activity has been deleted.
 */
public final class AccountMissingHandler extends MailboxException implements KoinComponent {
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    @Override
    public void handle(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        LOG.info("Handle account does not exist");
        //If the account has been deleted, take the user back to the splash screen to set up a
        // new one
        BroadcastSender broadcastManager = (BroadcastSender)getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
        // The change broadcast goes out before the finishing check, so receivers hear of it even
        // when the activity is already finishing.
        broadcastManager.sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MAILBOXES_CHANGED"));
        // Only a live activity opens the splash screen; in every case the activity is finished
        // below.
        if (!activity.isFinishing()) {
            Intent intent = new Intent(activity, SplashScreenActivity.class);
            // If the splash screen is already in the task, the activities above it are cleared
            // instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            LOG.info("Launching main activity");
            activity.startActivity(intent);
            activity.finish();
        }
        activity.finish();
    }

    public static final TaggedLogger LOG = new TaggedLogger((Class<?>) AccountMissingHandler.class);
}
