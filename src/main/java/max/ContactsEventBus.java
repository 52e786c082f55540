package max;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered listeners on the main thread that the synced contacts changed. Events are
 * posted to {@link #handler}.
 */
public final class ContactsEventBus {
    public final Handler handler;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public ContactsEventBus(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** Runs every listener; called on the handler's thread. */
    public void notifyListeners() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
