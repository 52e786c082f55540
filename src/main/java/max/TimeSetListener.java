/*
 * Applies a picked time of day to the meeting calendar being edited while keeping the meeting
 * length. The owner's selectedCalendar is compared by identity with the activity's start calendar
 * to decide which end moves. The duration is measured before the change: editing the start moves
 * the end by that duration, and an end edit that puts the start after the end pulls the start back
 * by the same duration. The activity's date and time views are then refreshed.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

import java.util.Calendar;

public final class TimeSetListener
        implements TimePickerDialog.OnTimeSetListener {
    public boolean handled;
    public final int day;
    public final int month;
    public final DateTimeClickListener owner;

    public final int year;

    public TimeSetListener(DateTimeClickListener owner, int year, int month, int day) {
        this.owner = owner;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Intrinsics.checkNotNullParameter(timePicker, "timePicker");
        // Only the first onTimeSet on this instance is applied, and any later call returns at
        // once.
        if (this.handled) {
            return;
        }
        this.handled = true;
        Calendar calendar = this.owner.selectedCalendar;
        int year = this.year;
        int month = this.month;
        int day = this.day;
        ScheduleMeetingActivity scheduleMeetingActivity = this.owner.activity;
        Calendar calendar2 = scheduleMeetingActivity.endTimeCalendar;
        Intrinsics.checkNotNull(calendar2);
        long timeInMillis = calendar2.getTimeInMillis();
        ScheduleMeetingActivity scheduleMeetingActivity2 = this.owner.activity;
        Calendar calendar3 = scheduleMeetingActivity2.startTimeCalendar;
        Intrinsics.checkNotNull(calendar3);
        // The duration is end minus start before the update. For example, 10:00 to 11:00 gives
        // 3,600,000 ms.
        long timeInMillis2 = timeInMillis - calendar3.getTimeInMillis();
        Intrinsics.checkNotNull(calendar);
        // The date stored in this listener is combined with the picked hour and minute.
        calendar.set(year, month, day, hourOfDay, minute);
        ScheduleMeetingActivity scheduleMeetingActivity3 = this.owner.activity;
        Calendar calendar4 = scheduleMeetingActivity3.startTimeCalendar;
        // Identity check: the selected calendar is the start calendar object itself.
        if (calendar == calendar4) {
            Calendar calendar5 = scheduleMeetingActivity3.endTimeCalendar;
            Intrinsics.checkNotNull(calendar5);
            Calendar calendar6 = this.owner.activity.startTimeCalendar;
            Intrinsics.checkNotNull(calendar6);
            // Moving the start to 14:00 with a one-hour duration sets the end to 15:00.
            calendar5.setTimeInMillis(calendar6.getTimeInMillis() + timeInMillis2);
        } else {
            Intrinsics.checkNotNull(calendar4);
            // If the end is set to 09:00 while the start is 10:00, with a one-hour duration, the
            // start becomes 08:00.
            if (calendar4.after(this.owner.activity.endTimeCalendar)) {
                Calendar calendar7 = this.owner.activity.startTimeCalendar;
                Intrinsics.checkNotNull(calendar7);
                Calendar calendar8 = this.owner.activity.endTimeCalendar;
                Intrinsics.checkNotNull(calendar8);
                calendar7.setTimeInMillis(calendar8.getTimeInMillis() - timeInMillis2);
            }
        }
        this.owner.activity.updateDateTimeViews();
    }
}
