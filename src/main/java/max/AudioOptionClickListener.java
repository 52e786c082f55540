/*
 * Opens a single-choice dialog listing every meeting audio option by its label, with the
 * activity's current option checked. Picks go to ScheduleMeetingClickListener.
 */
package max;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** Lets the user choose how participants join audio; ScheduleMeetingClickListener applies the choice. */
public final class AudioOptionClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public AudioOptionClickListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScheduleMeetingActivity.logger.logUser("Clicked 'Audio option'");
        MeetingInfo.AudioOption[] options = MeetingInfo.AudioOption.values();
        String[] labels = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            // Labels are built in ordinal order, so a picked index equals the option's ordinal.
            labels[i] = activity.getString(options[i].messageResId);
        }
        // With no option chosen yet, -1 leaves every item unchecked.
        int checked = activity.audioOption == null ? -1 : activity.audioOption.ordinal();
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, checked, new ScheduleMeetingClickListener(activity))
                .show();
    }
}
