package max;

import java.util.TimeZone;

public class TimeZoneSetting {
    /**
     * Every instance holds the same null values as this shared one.
     */
    public static final TimeZoneSetting EMPTY = new TimeZoneSetting(null, null);

    public final Long offset = null;
    public final TimeZone zone = null;

    // The arguments are not stored; both values always stay null.
    public TimeZoneSetting(Long theOffset, TimeZone theZone) {
    }
}
