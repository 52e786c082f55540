package max;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends the app's broadcasts inside the process and registers the receivers for them, through the
 * app's LocalBroadcastManager. Koin serves one (BroadcastSender_Factory); code without Koin at
 * hand takes it from getInstance.
 */
public final class BroadcastSender {
    private final LocalBroadcastManager localBroadcastManager;

    public BroadcastSender(Context context) {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /** A sender over the process-wide LocalBroadcastManager, so every instance reaches the same receivers. */
    public static BroadcastSender getInstance(Context context) {
        return new BroadcastSender(context);
    }

    /** Returns true when at least one registered receiver matched the intent. */
    public boolean sendBroadcast(Intent intent) {
        return localBroadcastManager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
