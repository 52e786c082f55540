package max;

import android.content.Context;

/**
 * Made by the engine for the context it runs in (AppContext.createIntentHelper()).
 */
public final class IntentHelper {
    public final Context context;

    public IntentHelper(Context context) {
        this.context = context;
    }
}
