/*
 * Handles the confirming click on the changed-SIM dialog by starting the screens that the SIM
 * settings still require.
 */
package max;

import android.content.DialogInterface;
import android.content.Intent;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;
import com.cysadex.tutorial.frontend.MobileNumberEntryActivity;

public final class SimChangedClickListener implements DialogInterface.OnClickListener
{
    public final MeetingCallsSettingsFragment fragment;
    
    public SimChangedClickListener(final MeetingCallsSettingsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        MeetingCallsSettingsFragment.log.logUser("Clicked 'Yes' on the 'Changed your SIM card?' dialog.");
        // Stays null when mobile number entry is not needed.
        Intent intent = null;
        if (this.fragment.getViewModel().simSettings.needsMobileNumberEntry()) {
            intent = new Intent(this.fragment.getContext(), MobileNumberEntryActivity.class);
        }
        if (this.fragment.getViewModel().simSettings.needsBusinessSimConfig()) {
            final Intent intent2 = new Intent(this.fragment.getContext(), ConfigureBusinessSimActivity.class);
            // When both steps are needed, the mobile number screen travels as nextIntent of the
            // business SIM screen, which opens first; the extra flag marks this launch as coming
            // from settings.
            intent2.putExtra("nextIntent", intent);
            intent2.putExtra("CONFIGURE_BUSINESS_SIM_FROM_SETTINGS", true);
            intent = intent2;
        }
        this.fragment.startActivity(intent);
    }
}
