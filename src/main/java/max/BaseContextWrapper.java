/*
 * Wraps a Context without adding behavior, and rejects a null base once the superclass constructor
 * has run.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.ContextWrapper;

public final class BaseContextWrapper extends ContextWrapper {

    public BaseContextWrapper(Context base) {
        super(base);

        Intrinsics.checkNotNullParameter(base, "base");
    }
}
