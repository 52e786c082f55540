/*
 * Date helpers for adding days, checking expiry, formatting and parsing ISO-style timestamps with
 * a colon in the zone offset, and taking a start-of-day timestamp. formatIso and parseDate share
 * one formatter whose zone is written without a colon, so formatIso inserts the colon and
 * parseDate removes it again.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 */
public final class DateUtils2 {

    public static final TaggedLogger LOG = new TaggedLogger(DateUtils2.class);

    public final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    public final Date addDays(Date date, int days) {
        Intrinsics.checkNotNullParameter(date, "date");
        // The long cast comes first so the product cannot overflow int: 30 days is 2,592,000,000
        // ms, which is above Integer.MAX_VALUE.
        return new Date((long) days * 24 * 60 * 60 * 1000 + date.getTime());
    }

    /**
     * A null date is never expired, and a date equal to the current time is not yet expired.
     */
    public final boolean isExpired(Date date) {
        long now = System.currentTimeMillis();
        if (date != null && now > date.getTime()) {//确定现在的时间大于目标日期才为true
            return true;
        }
        return false;
    }

    public final String formatIso(Date date) {//格式化のISO
        Intrinsics.checkNotNullParameter(date, "date");
        // The pattern puts the zone at index 23 as five characters such as +0100; inserting at
        // index 26 gives +01:00.
        String str = new StringBuilder(this.formatter.format(date)).insert(26, ':').toString();
        Intrinsics.checkNotNullExpressionValue(str, "StringBuilder(simpleDate\u2026nsert(26, ':').toString()");
        return str;
    }

    /**
     * Clears the time-of-day fields in a calendar using the default zone, then switches the
     * calendar to UTC before reading the millis.
     */
    public final long startOfDayUtc(Date date) {
        Intrinsics.checkNotNullParameter(date, "date");
        Calendar instance = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "calendar");
        instance.setTimeInMillis(date.getTime());
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        instance.setTimeZone(TimeZone.getTimeZone("UTC"));
        return instance.getTimeInMillis();
    }

    public final Date parseDate(String str) {
        Date parse = null;
        // Empty input, and anything shorter than 27 characters, is logged and returns null instead
        // of throwing.
        if ((str.length() == 0 ? 1 : 0) != 0) {
            LOG.info("Can not parse empty date");
        } else if (str.length() < 27) {
            CommonUtils.logConcatTwo("Parsing date is not properly formatted: ", str, LOG);
        } else {
            // Drop the ':' inside the zone offset so that the formatter can parse it
            String substring = str.substring(0, 26);
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            // Skipping index 26 turns an offset such as +01:00 into +0100, the form the pattern's
            // Z reads.
            String substring2 = str.substring(27);
            Intrinsics.checkNotNullExpressionValue(substring2, "(this as java.lang.String).substring(startIndex)");
            String str2 = substring + substring2;
            try {
                return this.formatter.parse(str2);
            } catch (ParseException unused) {
                CommonUtils.logConcatTwo("Parsing date is not properly formatted: ", str2, LOG);
            }
        }
        return parse;
    }
}
