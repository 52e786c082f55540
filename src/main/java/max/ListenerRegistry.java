/*
 * Holds a volatile context and a copy-on-write listener set, both readable safely across threads.
 */
package max;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerRegistry {

    public volatile Context context;
    public final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

}
