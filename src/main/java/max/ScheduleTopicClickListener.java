/*
 * On a click, creates a text-edit dialog titled with the topic string and prefilled with the
 * activity's topicCell value. It stores the dialog in the activity's topicDialog field and shows
 * it through the activity's fragment manager. topicCell must be non-null, or the click throws.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;
import com.cysadex.settings.frontend.SettingsView;

public final class ScheduleTopicClickListener implements View.OnClickListener {

    public final ScheduleMeetingActivity activity;

    public ScheduleTopicClickListener(ScheduleMeetingActivity scheduleMeetingActivity) {
        activity = scheduleMeetingActivity;
    }

    @Override
    public final void onClick(View view) {
        ScheduleMeetingActivity act = activity;
        String string = act.getString(R.string.schedule_meeting_topic);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.schedule_meeting_topic)");
        SettingsView settingsView = activity.topicCell;
        Intrinsics.checkNotNull(settingsView);
        act.topicDialog = EditTextDialog.newInstance(string, settingsView.getValue(), 8193, 200, null, true);
        DialogFragment appFragment = activity.topicDialog;
        // Fails if newInstance returned null, before any attempt to show the dialog.
        Intrinsics.checkNotNull(appFragment);
        appFragment.show(activity.getSupportFragmentManager(), null);
    }
}
