/*
 * Turns value changes from the calling mode screen into updates of that screen's controls. Each
 * instance is tied to one activity and one value by kind, and onChanged dispatches on kind. The
 * Wi-Fi only control depends on two values, so both the class of service case and the Wi-Fi only
 * case finish by calling updateOnlyWifiSetting.
 */
package max;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.lifecycle.Observer;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.pjsip.PPSData;
import com.cysadex.settings.frontend.CallingModeActivity;
import com.cysadex.settings.frontend.SwitchSettingsView;

import org.koin.java.KoinJavaComponent;

/**
 * One observer class serves several of the calling mode screen's values. kind picks the value:
 * 0 class of service option, 1 outgoing call method, 2 Wi-Fi only, 3 native voice, 4 in-call
 * features.
 */
public final class AccountListener implements Observer<Object> {
    /**
     * Fixed at construction and not checked there; a kind outside 0 to 4 only fails, with
     * IllegalArgumentException, on the first change.
     */
    public final int kind;
    public final CallingModeActivity activity;

    public AccountListener(int kind, CallingModeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                // Native voice needs the class of service; Wi-Fi only needs VoIP and a PPS
                // configuration that lets the user choose.
                CallingModeCosOption cosOption = (CallingModeCosOption) value;
                // PPS data is read from Koin on every change. If it is null, Wi-Fi only is
                // disallowed even when the class of service supports VoIP.
                PPSData pps = KoinJavaComponent.get(PpsDataStore.class).getPpsData();
                activity.setNativeVoiceAllowed(cosOption != null && cosOption.getSupportsNativeVoice());
                activity.setWifiOnlyAllowed(cosOption != null && cosOption.getSupportsVoip()
                        && pps != null && pps.userCanSetAllowCellVoip);
                // Runs after the allowed flags are set, so the Wi-Fi only control reflects the new
                // permission.
                CallingModeActivity.updateOnlyWifiSetting(activity);
                break;
            }
            case 1: {
                CallMethod method = (CallMethod) value;
                // A null method clears the selection; otherwise the enum constant's name is passed
                // on as the mode.
                activity.setSelectedCallingMode(method == null ? null : method.name());
                break;
            }
            case 2: {
                // Boolean.TRUE.equals treats null or any non-Boolean as false.
                activity.setWifiOnlyChecked(Boolean.TRUE.equals(value));
                CallingModeActivity.updateOnlyWifiSetting(activity);
                break;
            }
            case 3: {
                // The two radio buttons always get opposite states, so exactly one of them is
                // checked.
                boolean nativeVoice = Boolean.TRUE.equals(value);
                ((AppCompatRadioButton) activity.findViewById(R.id.callSettingRadioButtonCellular)).setChecked(nativeVoice);
                ((AppCompatRadioButton) activity.findViewById(R.id.callSettingRadioButtonInternet)).setChecked(!nativeVoice);
                break;
            }
            case 4: {
                // The flag is stored on the activity first, and the switch is then set from the
                // stored value.
                activity.setEnabledState(Boolean.TRUE.equals(value));
                ((SwitchSettingsView) activity.findViewById(R.id.inCallFeatures)).setChecked(activity.getEnabledState());
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
