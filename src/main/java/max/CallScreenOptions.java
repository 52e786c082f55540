package max;

import android.content.SharedPreferences;

/**
 * Call screen options from the app's preferences: whether the screen stays on during a call and
 * whether call event toasts are turned off. Both default to off.
 */
public final class CallScreenOptions {
    public final boolean keepScreenOn;
    public final boolean toastsDisabled;

    public CallScreenOptions(SharedPreferences prefs) {
        keepScreenOn = prefs.getBoolean("keepScreenOn", false);
        toastsDisabled = prefs.getBoolean("toastsDisabled", false);
    }
}
