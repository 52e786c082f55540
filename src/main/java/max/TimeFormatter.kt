package max

import android.content.Context
import android.content.res.Resources
import android.text.format.DateUtils
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.util.Calendar

/**
 * Utility class to standardise user-visible time formatting in the app.
 *
 * - formatDuration      : format a duration in seconds as hh:mm:ss or mm:ss
 * - parseDuration       : parse ss, mm:ss or hh:mm:ss into milliseconds
 * - formatDateOnly      : date without a time (only a time for today)
 * - formatDateWithTime  : date and time, without a "Today" prefix
 * - formatRelativeDate  : date and time, with a "Today" prefix for today
 */
class TimeFormatter(private val context: Context) {
    private val resources: Resources = context.resources

    /**
     * Hours are not capped, so a value of a day or more still uses the hours format. Example: 3725
     * gives 1, 2, 5 (hours, minutes, seconds). Anything under 3600 uses the minutes format.
     */
    fun formatDuration(totalSeconds: Int): String {
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        // This equals totalSeconds % 60. Negative input gives negative parts.
        val seconds = totalSeconds % 3600 % 60

        return if (hours > 0) {
            resources.getString(R.string.LOCALE_PROGRESS_HMS, hours, minutes, seconds)
        } else {
            resources.getString(R.string.LOCALE_PROGRESS_MS, minutes, seconds)
        }
    }

    /**
     * Format a date.
     *
     * @param time The time that needs formatting.
     * @param includeTime Whether to include time as well as date in the
     *   formatted string.
     * @param showToday Whether to show a "Today" string if appropriate.
     */
    fun formatDate(time: Long, includeTime: Boolean, showToday: Boolean): String {
        val dateString: String
        var today = false

        // Work out if this time is on today
        val now = Calendar.getInstance()
        // These steps set the calendar to midnight at the start of today, in the default time
        // zone.
        now[Calendar.HOUR_OF_DAY] = 0
        now[Calendar.MINUTE] = 0
        now[Calendar.SECOND] = 0
        now[Calendar.MILLISECOND] = 0

        // The window opens just after midnight and runs a fixed 24 hours. A time exactly at
        // midnight today falls to the date branch. A time exactly at the next midnight counts as
        // today.
        if (time > now.timeInMillis && time - now.timeInMillis <= DateUtils.DAY_IN_MILLIS) {
            today = true
            // For today the result is always the time alone, whatever includeTime is.
            dateString = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME)

        } else {
            var formatFlags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH
            if (includeTime) {
                formatFlags = formatFlags or DateUtils.FORMAT_SHOW_TIME
            }
            dateString = DateUtils.formatDateTime(context, time, formatFlags)
        }

        // The "Today" prefix needs both showToday and a time that falls today.
        return if (showToday && today) {
            resources.getString(R.string.time_today, dateString)
        } else {
            dateString
        }
    }

    // STANDARD INTERFACE

    /**
     * Date without a time; a time only for today.
     */
    fun formatDateOnly(timestamp: Long): String {
        return formatDate(timestamp, false, false)
    }

    /**
     * Date and time, without a "Today" prefix.
     */
    fun formatDateWithTime(timestamp: Long): String {
        return formatDate(timestamp, true, false)
    }

    /**
     * Date and time, with a "Today" prefix for times today.
     */
    fun formatRelativeDate(timestamp: Long): String {
        return formatDate(timestamp, true, true)
    }

    companion object {
        private val log = TaggedLogger(TimeFormatter::class.java)

        @JvmStatic
        fun parseDuration(hhmmss: String): Int {
            // A limit of 0 means no limit, and trailing empty parts are kept. "1:" gives two
            // parts, and parseInt("") throws NumberFormatException, as any non-numeric part does.
            val parts = Regex(":").split(hhmmss, 0).toTypedArray()
            var x = 0

            // Four or more parts match no branch and return 0.
            when (parts.size) {
                1 -> // ss
                    x += Integer.parseInt(parts[0])
                2 -> { // mm:ss
                    x += Integer.parseInt(parts[0]) * 60
                    x += Integer.parseInt(parts[1])
                }
                3 -> { // hh:mm:ss
                    x += Integer.parseInt(parts[0]) * 3600
                    x += Integer.parseInt(parts[1]) * 60
                    x += Integer.parseInt(parts[2])
                }
            }

            // Example: "1:02:03" is 3723 s, which gives 3723000. Past about 596 hours the Int
            // result overflows.
            return x * 1000 // as ms
        }
    }
}
