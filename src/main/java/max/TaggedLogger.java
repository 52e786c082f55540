package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes each message to LogBuffer under the full tag, and to logcat under logTag when that tag is
 * loggable at the given level.
 */
public final class TaggedLogger {
    public static boolean debugEnabled;
    public final String fullTag;
    public final String logTag;
    public final SimpleDateFormat timestampFormat;

    public TaggedLogger(Class<?> klass) {
        this(simpleNameOf(klass), (String) null);
    }

    private static String simpleNameOf(Class<?> klass) {
        Intrinsics.checkNotNullParameter(klass, "klass");
        String simpleName = klass.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "klass.simpleName");
        return simpleName;
    }

    public TaggedLogger(Class<?> klass, String extra) {
        this(simpleNameOf(klass, extra), extra);
    }

    /**
     * Unlike the (String, String) constructor, this overload rejects a null extra through the
     * parameter check.
     */
    private static String simpleNameOf(Class<?> klass, String extra) {
        Intrinsics.checkNotNullParameter(klass, "klass");
        Intrinsics.checkNotNullParameter(extra, "extra");
        String simpleName = klass.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "klass.simpleName");
        return simpleName;
    }

    public TaggedLogger(String name, String extra) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.timestampFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        // fullTag is name alone, or name-extra when extra is non-empty. For example, "Foo" with
        // "bar" gives "Foo-bar", and "Foo" with null or "" gives "Foo".
        this.fullTag = CommonUtils.newStringBuilder(name).append(extra != null && (extra.length() > 0) ? "-" + extra : "").toString();
        // On API 25 and below, logcat rejects tags longer than 23 characters, so logTag passes
        // through StringUtils.truncate with 23 there. fullTag stays whole for LogBuffer.
        this.logTag = Build.VERSION.SDK_INT <= 25 ? StringUtils.truncate(this.fullTag, 23) : this.fullTag;
    }

    /**
     * Joins the elements with no separator. A null element is appended as "null".
     */
    public final String concat(Object[] objArr) {
        StringBuilder builder = new StringBuilder();
        for (Object obj : objArr) {
            builder.append(obj);
        }
        String sb2 = builder.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "builder.toString()");
        return sb2;
    }

    /**
     * Every message reaches LogBuffer whatever its level. Only logcat output is gated by
     * Log.isLoggable. Levels are android.util.Log priorities: 4 INFO, 5 WARN, 6 ERROR.
     */
    public final void log(String str, int level) {
        LogBuffer.getInstance().write(level, this.fullTag, str);
        if (Log.isLoggable(this.logTag, level)) {
            Log.println(level, this.logTag, str);
        }
    }

    public final void info(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        log(text, 4);
    }

    /** Level 3, android.util.Log.DEBUG. */
    public final void debug(String text) {
        log(text, 3);
    }

    public final void infoAll(Object... objArr) {
        Intrinsics.checkNotNullParameter(objArr, "objects");
        info(concat(objArr));
    }

    public final void warn(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        log(text, 5);
    }

    public final void warnAll(Object... objArr) {
        Intrinsics.checkNotNullParameter(objArr, "objects");
        warn(concat(objArr));
    }

    public final void error(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        log(text, 6);
    }

    public final void errorAll(Object... objArr) {
        Intrinsics.checkNotNullParameter(objArr, "objects");
        error(concat(objArr));
    }

    /**
     * The stack trace is logged as a second ERROR entry. A null throwable logs only the text.
     */
    public final void errorWithStack(String text, Throwable th) {
        Intrinsics.checkNotNullParameter(text, "text");
        log(text, 6);
        if (th != null) {
            String stackTraceString = Log.getStackTraceString(th);
            Intrinsics.checkNotNullExpressionValue(stackTraceString, "Log.getStackTraceString(e)");
            log(stackTraceString, 6);
        }
    }

    public final void logServer(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        log("SERVER: " + text, 4);
    }

    public final void logUser(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        log("USER: " + text, 4);
    }

    public final void logUserAll(Object... objArr) {
        Intrinsics.checkNotNullParameter(objArr, "objects");
        logUser(concat(objArr));
    }

    public final void logLifecycle(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        log("Lifecycle: " + text, 4);
    }

    // Default-argument bridge: bit 2 of the mask means withExtras was omitted
    public static void logIntent$default(TaggedLogger taggedLogger, String str, Intent intent, boolean z, int i) {
        if ((i & 4) != 0) {
            z = false;
        }
        taggedLogger.logIntent(str, intent, z);
    }

    /**
     * Produces "text Intent(action, key=value, ...)". A null intent or action prints "null", and
     * extras are listed only when withExtras is true.
     */
    public final void logIntent(String text, Intent intent, boolean withExtras) {
        Intrinsics.checkNotNullParameter(text, "text");
        StringBuilder builder = new StringBuilder(text);
        String action;
        builder.append(" Intent(");
        builder.append((intent == null || (action = intent.getAction()) == null) ? "null" : action);
        if (withExtras) {
            Bundle bundle = intent != null ? intent.getExtras() : null;
            if (bundle != null) {
                Iterable<String> arrayList = bundle.keySet();
                if (arrayList != null) {
                    for (String str : arrayList) {
                        builder.append(", " + str + "=" + bundle.get(str));
                    }
                }
            }
        }
        String sb2 = builder.append(")").toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "sb.toString()");
        log(sb2, 4);
    }

    /**
     * Besides logging, this stores the click text in the intent under user_clicked_notification,
     * so consumeClickedNotification can later log it as a user action.
     */
    public final void logNotification(Intent intent, String str, String title) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(title, "title");
        String extraInfo = str != null ? ", '" + str + "'" : "";
        info("Show notification: '" + title + "'" + extraInfo);
        intent.putExtra("user_clicked_notification", "Clicked notification: '" + title + "'" + extraInfo);
    }

    /**
     * The extra is removed after logging, so handling the same intent again does not log the click
     * twice.
     */
    public final void consumeClickedNotification(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            Intrinsics.checkNotNull(bundle);
            String string = bundle.getString("user_clicked_notification");
            if (string != null) {
                logUser(string);
                intent.removeExtra("user_clicked_notification");
            }
        }
    }

    /**
     * Level 3 is DEBUG, checked against the possibly truncated logTag.
     */
    public final boolean isDebugLoggable() {
        return Log.isLoggable(this.logTag, 3);
    }
}
