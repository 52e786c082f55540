package max;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * A broadcast receiver that registers itself with a Context, for broadcasts sent through the
 * system (unlike {@link LocalBroadcastReceiver}).
 *
 * Subclasses supply the filter in getIntentFilter(); register(context) starts listening and
 * unregister(context) stops it.
 */
public abstract class ReceiverHandle extends BroadcastReceiver {

    /** The filter that this receiver listens to. */
    public abstract IntentFilter getIntentFilter();

    /**
     * Registers with the context for intents matching {@link #getIntentFilter()}. Broadcasts from
     * other apps (such as the system) are received.
     */
    public void register(Context context) {
        ContextCompat.registerReceiver(context, this, getIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
    }

    /** Throws IllegalArgumentException if this receiver is not registered with the context. */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
