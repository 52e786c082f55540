/*
 * Observes calling-mode changes and redraws the calling mode screen of a CallingModeActivity. Each
 * emitted value carries a calling mode and an outgoing type. onChanged stores both on the
 * activity, refreshes its title, then hides every section and shows again only those the mode
 * allows. The outgoing caller ID is read from the activity's view model, and advanced-calling
 * availability is fetched from the Koin root scope. Finally the value text of the advanced options
 * row is chosen from the outgoing type and the mode's support flags.
 */
package max;

import androidx.lifecycle.Observer;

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
public final class CallingModeScreenUpdater<T> implements Observer {

    /**
     * Activity whose views and settings state are rewritten on every change; the updater holds it
     * for its whole lifetime.
     */
    public final CallingModeActivity activity;

    public CallingModeScreenUpdater(CallingModeActivity activity) {
        this.activity = activity;
    }

    /**
     * The value must be a CallingModeAndOutgoingType, or the cast throws ClassCastException. The
     * navigator and state are stored before anything else because every later step reads them back
     * through the activity's getters.
     */
    @Override
    public void onChanged(Object o) {
        // Show or hide the main options
        CallingModeViewModel.CallingModeAndOutgoingType callingModeAndOutgoingType = (CallingModeViewModel.CallingModeAndOutgoingType) o;
        activity.setSettingsNavigator(callingModeAndOutgoingType.getOutgoingType());
        activity.setSettingsState(callingModeAndOutgoingType.getCallingMode());
        activity.updateTitle();

        CallingModeActivity.logger.info("Setting up screen for calling mode: " + activity.getSettingsState());
        // When the state is null, the section visibilities are left as they were, but the advanced
        // options text below is still refreshed.
        if (activity.getSettingsState() != null) {
            // Start with every section hidden
            activity.findViewById(R.id.callingModeInternetOrCellularWrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeInternetOptionsWrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeInternetOnlyWrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeCellularOptionsWrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeCellularOnlyWrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeInternetInfo).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeCellularInfo).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeAdvancedOptionsWrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.callingModeOutgoingCallerIdWrapper).setVisibility(View.GONE);

            // At most one of these holds for a mode (see CallingModeCosOption).
            if (activity.getSettingsState().getVoipAndNative()) {
                CallingModeActivity.logger.info("Show internet and cellular calling information");
                activity.findViewById(R.id.callingModeInternetOrCellularWrapper).setVisibility(View.VISIBLE);
            }

            if (activity.getSettingsState().getVoipOnly()) {
                activity.findViewById(R.id.callingModeInternetOptionsWrapper).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.callingModeInternetOnlyWrapper).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.callingModeInternetInfo).setVisibility(View.VISIBLE);
            }

            if (activity.getSettingsState().getNativeVoiceOnly()) {
                activity.findViewById(R.id.callingModeCellularOptionsWrapper).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.callingModeCellularOnlyWrapper).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.callingModeCellularInfo).setVisibility(View.VISIBLE);
            }

            // The && short-circuits, so the feature is looked up in Koin only when the mode lacks
            // native voice. For example, a VoIP-only mode with the feature available shows the
            // advanced wrapper even though getVoipAndNative is false.
            boolean advancedCallingAvailable = !activity.getSettingsState().getSupportsNativeVoice()
                    && ((AdvancedCallingFeature) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                            Reflection.getOrCreateKotlinClass(AdvancedCallingFeature.class), null, null)).isAvailable();
            if (activity.getSettingsState().getVoipAndNative() || advancedCallingAvailable) {
                activity.findViewById(R.id.callingModeAdvancedOptionsWrapper).setVisibility(View.VISIBLE);
            }

            // requireNonNull throws if no caller ID has been chosen yet; the wrapper stays
            // hidden while it is PartyNumber.
            Object outgoingCallerId = Objects.requireNonNull(activity.getViewModel().getOutgoingCallerIdLiveData().getValue());
            if (!Objects.equals(outgoingCallerId, PartyNumber.INSTANCE)) {
                activity.findViewById(R.id.callingModeOutgoingCallerIdWrapper).setVisibility(View.VISIBLE);
            }
        }

        // Example: navigator VOIP with a state that supports VoIP shows the "not set" string.
        // Navigator NATIVE_VOICE with a state lacking native voice falls back to the navigator's
        // display name, and a null navigator gives an empty string.
        boolean showAdvancedOptions = false;
        if (activity.getSettingsState() != null && activity.getSettingsNavigator() != null) {
            showAdvancedOptions = (activity.getSettingsNavigator() == CallMethod.VOIP && activity.getSettingsState().getSupportsVoip()) ||
                    (activity.getSettingsNavigator() == CallMethod.NATIVE_VOICE && activity.getSettingsState().getSupportsNativeVoice());
        }

        SettingsView advancedOptions = (SettingsView) activity.findViewById(R.id.callingModeAdvancedOptions);

        advancedOptions.setValue(
                showAdvancedOptions ? activity.getString(R.string.calling_mode_advanced_options_not_set) :
                        activity.getSettingsNavigator() != null ? activity.getSettingsNavigator().getDisplayName(activity) : "");
    }
}
