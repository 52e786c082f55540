/*
 * Click listener shared by two controls on the meeting-scheduling screen, with kind choosing the
 * behaviour and host required to be a ScheduleMeetingActivity. Kind 0 logs the password-required
 * toggle and shows or hides the password cell. Kind 1 opens a dialog for editing the password.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;
import com.cysadex.settings.frontend.CheckboxSettingsView;
import com.cysadex.settings.frontend.SettingsView;

import java.util.Objects;

public final class MeetingSettingsClickListener implements View.OnClickListener {

    public final int kind;
    public final Object host;

    public MeetingSettingsClickListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Only kinds 0 and 1 are handled; any other value reaches the default branch and throws.
        switch (this.kind) {
            case 0:
                TaggedLogger log = ScheduleMeetingActivity.logger;
                // The checkbox is read again after logging; each of these activity cells must be
                // non-null or checkNotNull throws.
                CheckboxSettingsView requiredCell = ((ScheduleMeetingActivity) host).meetingPasswordRequiredCell;
                Intrinsics.checkNotNull(requiredCell);
                log.logUser("Toggled 'Require password to join', isChecked: " + requiredCell.isChecked());
                CheckboxSettingsView requiredCell2 = ((ScheduleMeetingActivity) host).meetingPasswordRequiredCell;
                Intrinsics.checkNotNull(requiredCell2);
                boolean checked = requiredCell2.isChecked();
                View passwordView = ((ScheduleMeetingActivity) host).meetingPasswordCell;
                Intrinsics.checkNotNull(passwordView);
                // A checked box makes the password cell visible (0); unchecked makes it gone (8).
                passwordView.setVisibility(checked ? 0 : 8);
                break;
            case 1:
                ScheduleMeetingActivity.logger.logUser("Clicked 'Password' to open the password dialog");
                final ScheduleMeetingActivity activity = (ScheduleMeetingActivity) this.host;
                Objects.requireNonNull(activity);
                TaggedLogger dialogLog = EditTextDialog.log;
                String title = activity.getString(R.string.settings_change_password_title);
                Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.settings_change_password_title)");
                SettingsView passwordCell = activity.meetingPasswordCell;
                Intrinsics.checkNotNull(passwordCell);
                // The dialog starts from the password cell's current value and is given a
                // character-class pattern of letters, digits and * - _ @.
                EditTextDialog d = EditTextDialog.newInstance(title, passwordCell.getValue(), 524288, 10, "[a-zA-Z0-9*\\-_@]", false);
                d.setCancelable(true);
                d.show(activity.getSupportFragmentManager(), null);
                // The dialog is kept on the activity so the activity can reach it after it is
                // shown.
                activity.passwordDialog = d;
                break;
            default:
                throw null;
        }
    }
}
