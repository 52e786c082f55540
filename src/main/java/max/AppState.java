/*
 * Holds process-wide static state: a counter, a last date, a file logger session and a tagged
 * logger.
 */
package max;

import java.util.Date;

public final class AppState {
    public static int count;
    public static Date lastDate;
    public static final AppState instance = null;
    public static FileLogger session;
    public static final TaggedLogger LOG = new TaggedLogger(AppState.class);
}
