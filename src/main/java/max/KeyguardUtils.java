package max;

import android.app.Activity;
import android.app.KeyguardManager;

import kotlin.jvm.functions.Function0;

/** Runs an action once the device is unlocked, asking the user to unlock it when it is locked. */
public final class KeyguardUtils {
    public static final TaggedLogger LOG = new TaggedLogger(KeyguardUtils.class);

    private KeyguardUtils() {
    }

    /**
     * Runs onUnlocked at once when the device is not locked. Otherwise asks to dismiss the lock
     * screen: onUnlocked runs when it is dismissed, onStillLocked when it is not.
     */
    public static void runWhenUnlocked(KeyguardManager keyguardManager, Activity activity,
                                       final Function0<?> onStillLocked, final Function0<?> onUnlocked) {
        if (!keyguardManager.isKeyguardLocked()) {
            onUnlocked.invoke();
            return;
        }
        keyguardManager.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissSucceeded() {
                onUnlocked.invoke();
            }

            @Override
            public void onDismissCancelled() {
                LOG.info("Keyguard dismiss cancelled");
                onStillLocked.invoke();
            }

            @Override
            public void onDismissError() {
                LOG.warn("Keyguard dismiss failed");
                onStillLocked.invoke();
            }
        });
    }
}
