package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Local broadcast receiver. To use implement the class and call
 * [register] and [unregister] methods.
 */
public abstract class LocalReceiver extends BroadcastReceiver implements KoinComponent {

    public final TaggedLogger logger;

    /**
     * Lazily resolved local broadcast manager
     */
    public final Lazy broadcastManager$delegate;

    /**
     * Action this receiver is registered for.
     */
    public final String action;

    public LocalReceiver(String action) {
        super();
        Intrinsics.checkNotNullParameter(action, "action");
        this.action = action;
        // Anonymous subclasses have an empty simple name, so the logger tag falls back to
        // LocalReceiver itself.
        CharSequence localReceiver = getClass().getSimpleName();
        Intrinsics.checkNotNullExpressionValue(localReceiver, "javaClass.simpleName");
        if (localReceiver.length() == 0) {
            this.logger = new TaggedLogger(LocalReceiver.class);
        } else {
            String simpleName = getClass().getSimpleName();
            Intrinsics.checkNotNullExpressionValue(simpleName, "javaClass.simpleName");
            this.logger = new TaggedLogger(simpleName, null);
        }
        // The manager comes from LocalReceiverBroadcastSenderProvider, which is called when register or unregister
        // first asks for the value, not during construction.
        this.broadcastManager$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new LocalReceiverBroadcastSenderProvider(this, null, null));
    }

    /**
     * Register action.
     */
    public final void register() {
        // The filter matches only the single action given at construction.
        this.logger.logLifecycle("Register LocalBroadcastReceiver " + this.action);
        ((BroadcastSender) this.broadcastManager$delegate.getValue()).registerReceiver(this, new IntentFilter(this.action));
    }

    /**
     * Unregister action.
     */
    public void unregister() {
        this.logger.logLifecycle("Unregister LocalBroadcastReceiver " + this.action);
        ((BroadcastSender) this.broadcastManager$delegate.getValue()).unregisterReceiver(this);
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
