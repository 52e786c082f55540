/*
 * Turns call-quality callbacks into call events and notification updates. Each callback fetches
 * the quality notifier from the app context again and skips that step when it is null. Poor and
 * restored quality pick Wi-Fi or cell events and local or remote variants, and the network state
 * comes from a NetworkRepository resolved lazily from Koin. onNoPacketsReceived reuses
 * onQualityChanged, so its audio report and notification repost follow the same path.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.app.Notification;

/**
 * Listens for call quality changes, passes them on to the quality notifier
 * and updates the call notification.
 */
public final class NetworkQualityNotifier implements QualityListener, KoinComponent {

    public final AppContext context;

    /**
     * Holds the NetworkRepository, looked up in the Koin root scope on first use; SYNCHRONIZED
     * mode makes concurrent first calls resolve it once.
     */
    public final Lazy connectivity;

    public NetworkQualityNotifier(AppContext appContext) {
        Intrinsics.checkParameterIsNotNull(appContext, "context");
        this.context = appContext;
        this.connectivity = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
            @Override
            public final Object invoke() {
                return NetworkQualityNotifier.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NetworkRepository.class), null, null);
            }
        });
    }

    /**
     * Passes on whether audio is being received, then reposts any pending call notification
     * under notificationId, so the shown notification is replaced rather than added again.
     */
    @Override
    public void onQualityChanged(int callId, boolean hadAudio) {
        QualityNotifier qualityNotifier = this.context.getSipManager();
        if (qualityNotifier != null) {
            qualityNotifier.markAudioPresence(callId, hadAudio);
        }
        CallNotifier callNotifier = this.context.getVoipHelper();
        // Only a pending notification is reposted; when none is held, nothing is shown or changed.
        Notification notification = callNotifier.pendingNotification;
        if (notification != null) {
            callNotifier.notificationManager.notify(callNotifier.notificationId, notification);
        }
    }

    @Override
    public void onPoorQuality(int callId, boolean local) {
        // Wi-Fi is checked first, so when both report connected the Wi-Fi events are used; when
        // neither is connected no event is sent.
        if (((NetworkRepository) this.connectivity.getValue()).isWifiConnected()) {
            QualityNotifier qualityNotifier = this.context.getSipManager();
            if (qualityNotifier != null) {
                // local selects the plain event and a remote report selects the _REMOTE variant,
                // for example local false on Wi-Fi gives POOR_QUALITY_ON_WIFI_REMOTE.
                qualityNotifier.dispatchCallEvent(callId, local ? CallEvent.POOR_QUALITY_ON_WIFI : CallEvent.POOR_QUALITY_ON_WIFI_REMOTE);
            }
        } else if (((NetworkRepository) this.connectivity.getValue()).isMobileConnected()) {
            QualityNotifier qualityNotifier2 = this.context.getSipManager();
            if (qualityNotifier2 != null) {
                qualityNotifier2.dispatchCallEvent(callId, local ? CallEvent.POOR_QUALITY_ON_CELL : CallEvent.POOR_QUALITY_ON_CELL_REMOTE);
            }
        }
    }

    @Override
    public void onQualityRestored(int callId, boolean local) {
        // Restore does not check the current network; it cancels both the cell and Wi-Fi events
        // for that side, so whichever one onPoorQuality dispatched is cleared.
        if (local) {
            QualityNotifier qualityNotifier = this.context.getSipManager();
            if (qualityNotifier != null) {
                qualityNotifier.cancelPersistentCallEvent(callId, CallEvent.POOR_QUALITY_ON_CELL);
            }
            QualityNotifier qualityNotifier2 = this.context.getSipManager();
            if (qualityNotifier2 != null) {
                qualityNotifier2.cancelPersistentCallEvent(callId, CallEvent.POOR_QUALITY_ON_WIFI);
                return;
            }
            return;
        }
        // The remote side gets the same two cancellations using the _REMOTE events.
        QualityNotifier qualityNotifier3 = this.context.getSipManager();
        if (qualityNotifier3 != null) {
            qualityNotifier3.cancelPersistentCallEvent(callId, CallEvent.POOR_QUALITY_ON_CELL_REMOTE);
        }
        QualityNotifier qualityNotifier4 = this.context.getSipManager();
        if (qualityNotifier4 != null) {
            qualityNotifier4.cancelPersistentCallEvent(callId, CallEvent.POOR_QUALITY_ON_WIFI_REMOTE);
        }
    }

    /**
     * Adds the long-term no-packets event, then reports the call as having no audio, which also
     * reposts the notification, and finally retries a failed registration.
     */
    @Override
    public void onNoPacketsReceived(int callId) {
        QualityNotifier qualityNotifier = this.context.getSipManager();
        if (qualityNotifier != null) {
            qualityNotifier.dispatchCallEvent(callId, CallEvent.NO_PACKETS_RECEIVED_LONG_TERM);
        }
        // hadAudio is passed as false because no packets have arrived.
        onQualityChanged(callId, false);
        QualityNotifier qualityNotifier2 = this.context.getSipManager();
        if (qualityNotifier2 != null) {
            qualityNotifier2.handleUserPresent();
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
