/*
 * A logging output whose constructor only null-checks its context; its static initializer derives
 * a tag from the simple class name.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LogTag implements LogOutput {

    public LogTag(final AppContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    static {
        Intrinsics.checkNotNullParameter(LogTag.class, "klass");
        final String simpleName = LogTag.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "klass.simpleName");
        Intrinsics.checkNotNullParameter(simpleName, "name");
        new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        final String tag = CommonUtils.concat(simpleName, "");
        // Android releases up to API 25 reject log tags longer than 23 characters, so on those
        // releases the tag is cut to that length.
        if (Build.VERSION.SDK_INT <= 25) {
            StringUtils.truncate(tag, 23);
        }
    }
}
