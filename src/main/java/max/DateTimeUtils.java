package max;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** Formats meeting dates and times in a given time zone, following the user's 12/24-hour choice. */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** Date and time of millis in the zone; longDate spells the date out in full. */
    public static String format(Context context, TimeZone timeZone, long millis, boolean longDate) {
        DateFormat dateFormat = longDate
                ? android.text.format.DateFormat.getLongDateFormat(context)
                : android.text.format.DateFormat.getMediumDateFormat(context);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(millis) + " " + formatTime(context, timeZone, millis);
    }

    /** Time of day of millis in the zone. */
    public static String formatTime(Context context, TimeZone timeZone, long millis) {
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        timeFormat.setTimeZone(timeZone);
        return timeFormat.format(millis);
    }

    /** Whether millis falls on the current day in the zone. */
    public static boolean isToday(long millis, TimeZone timeZone) {
        Calendar now = Calendar.getInstance(timeZone);
        Calendar then = Calendar.getInstance(timeZone);
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /** Moves the calendar to the zone; the instant stays and the fields are recomputed. */
    public static void applyTimeZone(Calendar calendar, TimeZone timeZone) {
        calendar.setTimeZone(timeZone);
        calendar.getTimeInMillis();
    }
}
