/*
 * Shows long toasts from a string, a string resource, or a format resource with one inserted
 * string; every path ends in showToast. A static weak reference shared by every Toaster cancels
 * the previous toast before a new one shows, so new toasts replace old ones instead of queueing
 * behind them.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class Toaster {
    public static final TaggedLogger LOG = new TaggedLogger(Toaster.class);

    /**
     * Held weakly so a finished toast can be collected. Once it has been, get() returns null and
     * there is nothing to cancel.
     */
    public static volatile WeakReference<Toast> lastToast = null;
    public final Context context;

    public Toaster(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void showToastById(int i) {
        String string = context.getString(i);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(resId)");
        showToast(string);
    }

    public final void showTemplatedToast(int i, int i2) {
        // i is the format resource and i2 is the resource inserted into it: a format "Sent to %s"
        // with the insert "group" shows "Sent to group".
        String string = context.getString(i2);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(resId)");
        showFormattedToast(i, string);
    }
    
    public final void showFormattedToast(int formatId, String str) {
        Intrinsics.checkNotNullParameter(str, "insert");
        String string = context.getString(formatId, new Object[]{str});
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(templateId, insert)");
        showToast(string);
    }

    public final void showToast(final String str) {
        Intrinsics.checkNotNullParameter(str, "message");
        CommonUtils.logConcatTwo("showToast: ", str, LOG);

        Toast makeText = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG);
        Intrinsics.checkNotNullExpressionValue(makeText, "toast");
        if (lastToast != null) {
            Toast toast = lastToast.get();
            if (toast != null) {
                toast.cancel();
            }
        }
        lastToast = new WeakReference<>(makeText);
        makeText.show();
    }
}
