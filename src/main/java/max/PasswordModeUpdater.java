/*
 * A one-argument Kotlin function that takes the current text and switches the held PasswordBox to
 * HIDDEN mode only when that text is empty, leaving the mode alone otherwise and returning Unit.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.cysadex.util.PasswordBox;

public final class PasswordModeUpdater extends Lambda implements Function1 {
    @Override
    public Object invoke(Object value) {
        String it = (String)value;
        Intrinsics.checkNotNullParameter(it, "text");
        if (it.length() == 0) {
            this.passwordBox.setMode(PasswordBox.Mode.HIDDEN);
        }

        return Unit.INSTANCE;
    }

    public PasswordModeUpdater(PasswordBox box) {
        super(1);
        this.passwordBox = box;
    }

    public final PasswordBox passwordBox;
}
