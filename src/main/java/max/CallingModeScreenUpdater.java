package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import android.view.View;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.CallingModeActivity;
import com.cysadex.settings.frontend.SettingsView;

import java.util.Objects;

/**
 * Updates the calling mode UI every time the observed calling mode changes.
 * The updater needs to know about the activity so that it can make changes to the UI items.
 */
public final class CallingModeScreenUpdater<T> implements Observer2 {

    public final CallingModeActivity activity;

    public CallingModeScreenUpdater(CallingModeActivity activity) {
        this.activity = activity;
    }

    /**
     * Expects o to be a CallingModeAndOutgoingType, or the cast throws. Runs on every change, so
     * visibility is rebuilt from scratch each time.
     */
    @Override
    public void onChanged(Object o) {
        // Show or hide the main options
        CallingModeViewModel.CallingModeAndOutgoingType callingModeAndOutgoingType = (CallingModeViewModel.CallingModeAndOutgoingType) o;
        // Everything below reads these activity fields, so they are set first.
        activity.settingsNavigator = callingModeAndOutgoingType.outgoingType;
        activity.settingsState = callingModeAndOutgoingType.callingMode;
        activity.updateTitle();

        CallingModeActivity.LOG.info("Setting up screen for calling mode: " + activity.settingsState);
        // With no calling mode, the sections keep whatever visibility they already had; only the
        // advanced options value below is refreshed.
        if (activity.settingsState != null) {
            // Start with every section hidden
            activity.getCachedView(R.id.callingModeInternetOrCellularWrapper).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeInternetOptionsWrapper).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeInternetOnlyWrapper).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeCellularOptionsWrapper).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeCellularOnlyWrapper).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeInternetInfo).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeCellularInfo).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeAdvancedOptionsWrapper).setVisibility(View.GONE);
            activity.getCachedView(R.id.callingModeOutgoingCallerIdWrapper).setVisibility(View.GONE);

            // The checks are independent, so one mode can show several sections at once.
            if (activity.settingsState.allowsInternetOrCellular) {
                CallingModeActivity.LOG.info("Show internet and cellular calling information");
                activity.getCachedView(R.id.callingModeInternetOrCellularWrapper).setVisibility(View.VISIBLE);
            }

            if (activity.settingsState.allowsInternet) {
                activity.getCachedView(R.id.callingModeInternetOptionsWrapper).setVisibility(View.VISIBLE);
                activity.getCachedView(R.id.callingModeInternetOnlyWrapper).setVisibility(View.VISIBLE);
                activity.getCachedView(R.id.callingModeInternetInfo).setVisibility(View.VISIBLE);
            }

            if (activity.settingsState.allowsCellular) {
                activity.getCachedView(R.id.callingModeCellularOptionsWrapper).setVisibility(View.VISIBLE);
                activity.getCachedView(R.id.callingModeCellularOnlyWrapper).setVisibility(View.VISIBLE);
                activity.getCachedView(R.id.callingModeCellularInfo).setVisibility(View.VISIBLE);
            }

            // Advanced options show when hasAdvancedOptions is set, or when the feature is
            // available for a mode without native voice. The feature lookup is skipped entirely
            // for native voice modes.
            boolean advancedCallingAvailable = !activity.settingsState.supportsNativeVoice
                    && ((AdvancedCallingFeature) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                            Reflection.getOrCreateKotlinClass(AdvancedCallingFeature.class), null, null)).isAvailable();
            if (activity.settingsState.hasAdvancedOptions || advancedCallingAvailable) {
                activity.getCachedView(R.id.callingModeAdvancedOptionsWrapper).setVisibility(View.VISIBLE);
            }

            // requireNonNull throws if the caller ID has not been loaded yet; the wrapper stays
            // hidden while it is UNSET.
            Object outgoingCallerId = Objects.requireNonNull(activity.getViewModel().liveOutgoingCallerId.getValue());
            if (!Objects.equals(outgoingCallerId, OutgoingCallerIds.UNSET)) {
                activity.getCachedView(R.id.callingModeOutgoingCallerIdWrapper).setVisibility(View.VISIBLE);
            }
        }

        // If either field is null, the label falls back to the method's display name or an empty
        // string.
        boolean showAdvancedOptions = false;
        if (activity.settingsState != null && activity.settingsNavigator != null) {
            showAdvancedOptions = (activity.settingsNavigator == CallMethod.VOIP && activity.settingsState.supportsVoip) ||
                    (activity.settingsNavigator == CallMethod.NATIVE_VOICE && activity.settingsState.supportsNativeVoice);
        }

        SettingsView advancedOptions = (SettingsView) activity.getCachedView(R.id.callingModeAdvancedOptions);

        // Shows the not-set text when the chosen method is supported by the mode, otherwise the
        // method's name, or empty when none is chosen.
        advancedOptions.setValue(
                showAdvancedOptions ? activity.getString(R.string.calling_mode_advanced_options_not_set) :
                        activity.settingsNavigator != null ? activity.settingsNavigator.getDisplayName(activity) : "");
    }
}
