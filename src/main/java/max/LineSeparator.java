/*
 * Holds the platform line separator, read once from the line.separator system property when the
 * class loads.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class LineSeparator {

    public static final String LINE_SEPARATOR;


    static {//Android默认的换行符
        String property = System.getProperty("line.separator");
        // A missing property fails class initialisation here.
        Intrinsics.checkNotNull((Object) property);
        LINE_SEPARATOR = property;
    }
}
