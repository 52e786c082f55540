package max;

import android.view.View;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** A recurring meeting has no fixed date and time, so ticking the recurring cell disables those cells. */
public final class RecurringClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public RecurringClickListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean recurring = activity.recurringCell.isChecked();
        ScheduleMeetingActivity.logger.logUser("Toggled 'Recurring', isChecked: " + recurring);
        activity.setDateTimeEnabled(!recurring);
    }
}
