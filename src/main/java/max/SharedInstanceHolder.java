/*
 * Lazily builds one process-wide AppSettingsStore, holding a lock on the static holder so that
 * concurrent first calls create it only once.
 */
package max;

import android.content.Context;

public class SharedInstanceHolder {
    public static SharedInstanceHolder instance = new SharedInstanceHolder();
    public AppSettingsStore appSettings;

    public SharedInstanceHolder() {
        this.appSettings = null;
    }

    public static AppSettingsStore getInstance(Context context) {
        AppSettingsStore appSettingsStore;
        synchronized (instance) {
            if (instance.appSettings == null) {
                // The application context is preferred so the store does not hold on to a
                // shorter-lived context; the given one is used only when it has none.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                instance.appSettings = new AppSettingsStore(context);
            }
            appSettingsStore = instance.appSettings;
        }
        return appSettingsStore;
    }
}
