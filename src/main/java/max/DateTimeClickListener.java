/*
 * Clicking opens a date picker preset to the calendar's current date. Choosing a date opens a time
 * picker preset to its hour and minute, in the device's 12/24-hour style. The chosen year, month
 * and day pass with this listener to TimeSetListener.
 */
package max;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

import java.util.Calendar;

/**
 * Lets the user pick a date and then a time for one of the meeting's calendars (start or end).
 * TimeSetListener applies the pick.
 */
public final class DateTimeClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;
    public final Calendar selectedCalendar;

    public DateTimeClickListener(ScheduleMeetingActivity activity, Calendar selectedCalendar) {
        this.activity = activity;
        this.selectedCalendar = selectedCalendar;
    }

    @Override
    public void onClick(View view) {
        ScheduleMeetingActivity.logger.logUser("Clicked date/time cell");
        // The date choice alone never changes selectedCalendar; cancelling the time picker leaves
        // it as it was. Calendar.MONTH and the picker both count months from zero.
        new DatePickerDialog(activity, (picker, year, month, day) ->
                new TimePickerDialog(activity, new TimeSetListener(this, year, month, day),
                        selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(activity)).show(),
                selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
                selectedCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
