/*
 * Opens a time zone picker for the schedule-meeting screen. Each click puts the localized title
 * and the zone id of the activity's start-time calendar, as default_zone_id, into a bundle. It
 * then shows a new TimeZonePickerDialog, with no tag, through the activity's support fragment
 * manager.
 */
package max;

import android.os.Bundle;
import android.view.View;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZonePickerClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public TimeZonePickerClickListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        ScheduleMeetingActivity scheduleActivity = this.activity;
        String title = scheduleActivity.getString(R.string.schedule_meeting_time_zone);
        Calendar startTimeCalendar = this.activity.startTimeCalendar;

        // Read at click time, so the default follows whatever zone the calendar holds when the
        // picker opens.
        TimeZone timeZone = startTimeCalendar.getTimeZone();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("default_zone_id", timeZone.getID());
        TimeZonePickerDialog picker = new TimeZonePickerDialog();
        picker.setArguments(args);
        picker.show(this.activity.getSupportFragmentManager(), null);
    }
}
