/*
 * Looks up ScheduledThreadPoolExecutor's setRemoveOnCancelPolicy once by reflection at class load.
 * removeOnCancelMethod is null if that lookup throws, so callers must check it.
 */
package max;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class RemoveOnCancelHolder {
    public static final Method removeOnCancelMethod;

    static {
        Method method;
        try {
            method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", Boolean.TYPE);
        } catch (Throwable th) {
            method = null;
        }
        removeOnCancelMethod = method;
    }
}
