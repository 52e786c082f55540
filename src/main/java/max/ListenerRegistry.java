package max;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerRegistry {

    /**
     * Volatile so a new context is seen across threads. The copy-on-write set allows iterating
     * while listeners change.
     */
    public volatile Context context;
    public final Set<Listener> listeners = new CopyOnWriteArraySet<>();

}
