/*
 * Handles a choice in the audio option dialog of the meeting scheduling screen. It stores the
 * chosen option on the activity, shows its label in the settings cell and closes the dialog.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;
import com.cysadex.settings.frontend.SettingsView;

public final class ScheduleMeetingClickListener implements DialogInterface.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public ScheduleMeetingClickListener(ScheduleMeetingActivity scheduleMeetingActivity) {
        this.activity = scheduleMeetingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // which is used as an ordinal into AudioOption, so the dialog's items must be listed in
        // enum order; for example, which 1 picks the second constant.
        MeetingInfo.AudioOption audioOption = MeetingInfo.AudioOption.values()[which];
        this.activity.audioOption = audioOption;
        SettingsView audioOptionCell = this.activity.audioOptionCell;
        // Throws if the cell is not set up yet. By then the option has already been stored on the
        // activity.
        Intrinsics.checkNotNull(audioOptionCell);
        Intrinsics.checkNotNull(audioOption);
        audioOptionCell.setValue(this.activity.getString(audioOption.messageResId));
        dialogInterface.dismiss();
    }
}
