/*
 * A shared, stateless dialog listener that dismisses the dialog on a click, whichever button index
 * is passed; use INSTANCE rather than new objects.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        dialogInterface.dismiss();
    }
}
