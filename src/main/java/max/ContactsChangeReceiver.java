package max;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.koin.java.KoinJavaComponent;

/**
 * Tells its owner when the synced contacts (the ContactsEventBus) or the device's contacts
 * (ContactsSyncManager's CONTACTS_CHANGED broadcast) changed, at most once per the given number of
 * seconds: changes arriving within that time are gathered into one call. Register and unregister
 * it in pairs.
 */
public final class ContactsChangeReceiver {
    private final ChatsLifecycleListener owner;
    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending;

    private final Runnable notifyOwner = new Runnable() {
        @Override
        public void run() {
            pending = false;
            owner.onContactsUpdated();
        }
    };

    private final Runnable onChange = new Runnable() {
        @Override
        public void run() {
            if (!pending) {
                pending = true;
                handler.postDelayed(notifyOwner, delayMillis);
            }
        }
    };

    private final BroadcastReceiver deviceContactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChange.run();
        }
    };

    public ContactsChangeReceiver(ChatsLifecycleListener owner, long delaySeconds) {
        this.owner = owner;
        this.delayMillis = delaySeconds * 1000L;
    }

    public void register() {
        KoinJavaComponent.<ContactsEventBus>get(ContactsEventBus.class).addListener(onChange);
        KoinJavaComponent.<BroadcastSender>get(BroadcastSender.class).registerReceiver(deviceContactsReceiver,
                new IntentFilter("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CONTACTS_CHANGED"));
    }

    public void unregister() {
        KoinJavaComponent.<ContactsEventBus>get(ContactsEventBus.class).removeListener(onChange);
        KoinJavaComponent.<BroadcastSender>get(BroadcastSender.class).unregisterReceiver(deviceContactsReceiver);
        handler.removeCallbacks(notifyOwner);
        pending = false;
    }
}
