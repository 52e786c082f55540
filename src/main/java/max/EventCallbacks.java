/*
 * Lifecycle observer contract with six callbacks: connect, disconnect, start, stop, resume and
 * pause, each receiving a LifecycleOwner.
 */
package max;

import androidx.lifecycle.LifecycleObserver;

public interface EventCallbacks extends LifecycleObserver {

    void onConnected(LifecycleOwner lifecycleOwner);

    void onDisconnected(LifecycleOwner lifecycleOwner);

    void onStarted(LifecycleOwner lifecycleOwner);

    void onStopped(LifecycleOwner lifecycleOwner);

    void onResumed(LifecycleOwner lifecycleOwner);

    void onPaused(LifecycleOwner lifecycleOwner);
}
