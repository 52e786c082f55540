/*
 * Kotlin one-argument callback run when a call-forward profile is chosen in IcmOptionsFragment. It
 * logs the choice, then checks for the shared SimpleIcmSettings, the EAS feature gate and the
 * settings error tracker. If all three allow it, the callback stores the profile, starts the
 * fragment's service and sends an "ICM change" analytics event. A recorded settings error shows a
 * network-error toast instead, and the fragment's items are refreshed on every path.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Objects;

public final class ProfileSelectedHandler extends Lambda implements Function1 {
    public final IcmOptionsFragment fragment;

    public ProfileSelectedHandler(IcmOptionsFragment icmOptionsFragment) {
        super(1);
        this.fragment = icmOptionsFragment;
    }

    @Override
    public Object invoke(Object o) {
        CallForwardProfile callForwardProfile = (CallForwardProfile) o;
        Intrinsics.checkNotNullParameter(callForwardProfile, "profile");
        IcmOptionsFragment icmOptionsFragment = this.fragment;
        Objects.requireNonNull(icmOptionsFragment);
        IcmOptionsFragment.logger.logUser("Selected " + callForwardProfile);
        SimpleIcmSettings settings = ServiceHolder.instance;
        if (settings != null) {
            boolean kickIcm = true;
            if (!FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
                kickIcm = false;
            } else if (((SettingsErrorTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SettingsErrorTracker.class), null, null)).getCurrentError() != null) {
                kickIcm = false;
                new Toaster(icmOptionsFragment.requireActivity()).showTemplatedToast(R.string.error_toast_preamble_update, R.string.ERROR_NETWORK_ERROR);
            }
            if (kickIcm) {
                // The profile is written while holding the settings object's monitor, so code that
                // also synchronizes on it sees a complete update.
                synchronized (settings) {
                    settings.selectedProfile = callForwardProfile;
                }
                CallTaskListener callTaskListener = icmOptionsFragment.getService();
                if (callTaskListener != null) {
                    callTaskListener.start();
                }
                IcmOptionsFragment.logger.info("Kick ICM");
                ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).sendEvent("ICM change");
            }
        } else {
            IcmOptionsFragment.logger.error("no simple ICM instance");
        }
        // Runs even when the settings are missing or the change was blocked.
        icmOptionsFragment.refreshItems();
        return Unit.INSTANCE;
    }
}
