/*
 * Holds a process-wide Context in a static mutable field that callers set and read directly.
 */
package max;

import android.content.Context;

import javax.annotation.CheckReturnValue;

@CheckReturnValue
public final class AppContextHolder {
    public static Context context;
}
