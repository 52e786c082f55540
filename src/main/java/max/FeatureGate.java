/*
 * Decides, per Mode, whether a user action may go ahead, and shows a toast with a reason when it
 * may not. check first asks the NotifyService binder, while holding its service's lock, whether
 * the network is down or a blocking active state is set. For CFS it then also needs the active
 * mailbox registration to be ACTIVE; otherwise it needs only a connected network. Every dependency
 * is fetched from the root Koin scope on each call.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.global.App;

public final class FeatureGate implements KoinComponent {
    public static final FeatureGate INSTANCE = new FeatureGate();
    public static final TaggedLogger log = new TaggedLogger(FeatureGate.class);

    /**
     * The two modes differ in which binder flag blocks the action, and only CFS adds the
     * registration check.
     */
    public enum Mode {
        EAS,
        CFS;

        public final boolean check(int toastType) {
            NotifyService.Binder binder = (NotifyService.Binder) ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).binder;
            boolean canExecute = true;
            int toastResId = R.string.ERROR_NETWORK_ERROR;
            boolean result = false;
            int resId;

            if (binder != null) {
                // 1 for CFS and 0 for EAS; this picks whether binder.active or binder.isActive()
                // is tested below.
                int isOkToInterrupt = this == CFS ? 1 : 0;
                synchronized (binder.service) {
                    boolean disconnected = ((NetworkRepository) binder.service.networkRepository.getValue()).isDisconnected();
                    resId = R.string.notification_toast;
                    if (disconnected) {
                        resId = R.string.ERROR_NETWORK_ERROR;
                    } else if (isOkToInterrupt != 0 && binder.active) {
                        // resId stays R.string.notification_toast
                    } else if (isOkToInterrupt == 0 && binder.isActive()) {
                        // resId stays R.string.notification_toast
                    } else {
                        // -1 means nothing blocks. Any other value refuses the action and is the
                        // message shown unless a later step replaces it.
                        resId = -1;
                    }
                }
                if (resId != -1) {
                    log.logUser("Can not complete action requested by user");
                    canExecute = false;
                }
            } else {
                // With no binder, nothing blocks here. resId 0 is copied into toastResId only on
                // paths where result becomes true, so it is never shown.
                resId = 0;
            }

            if (canExecute && this == CFS) {
                // Check the registration status before an action that needs CFS.
                RegistrationRepository.Entry snapshot = (RegistrationRepository.Entry) ((RegistrationRepository) KoinJavaComponent.getKoin()
                        .getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null)).activeMailbox;
                NotificationState status = snapshot != null ? snapshot.getState() : null;
                // Any state other than ACTIVE refuses the action, including a missing mailbox. The
                // message stays the network error when disconnected, and otherwise becomes the
                // need-Wi-Fi or not-active message.
                if (status != NotificationState.ACTIVE) {
                    NetworkRepository networkRepository = (NetworkRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NetworkRepository.class), null, null);
                    PpsDataStore ppsDataStore = (PpsDataStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
                    if (networkRepository.isDisconnected()) {
                        log.info("Tried to complete CFS-requiring action with no network connection");
                    } else if (!ppsDataStore.isCellVoipAllowed() && !networkRepository.isWifiConnected()) {
                        log.info("Tried to complete CFS-requiring action with no wifi and cellular not allowed");
                        toastResId = R.string.notify_need_wifi;
                    } else {
                        toastResId = R.string.toast_not_active;
                    }
                    log.logUser("Cannot complete call requested by user");
                } else {
                    result = canExecute;
                    toastResId = resId;
                }
            } else if (!((NetworkRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NetworkRepository.class), null, null)).isDisconnected()) {
                result = canExecute;
                toastResId = resId;
            }

            // Only a refusal shows a toast; toastType is passed straight to the Toaster.
            if (!result) {
                Toaster toaster = new Toaster(App.Companion.getContext());
                String string = toaster.context.getString(toastResId);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(resId)");
                toaster.showFormattedToast(toastType, string);
            }
            return result;
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
