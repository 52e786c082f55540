/*
 * Shared function object that ButtonState.ENABLED uses as its click action. Invoking it checks
 * that its argument is a non-null OverlayAction and then always throws IllegalStateException, so
 * that action must never be called.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class ThrowingClickAction extends Lambda implements Function1 {
    public static final ThrowingClickAction INSTANCE;

    static {
        INSTANCE = new ThrowingClickAction();
    }

    @Override
    public Object invoke(final Object o) {
        Intrinsics.checkNotNullParameter((OverlayAction) o, "it");
        throw new IllegalStateException("Button should be clickable");
    }

    public ThrowingClickAction() {
        // Declares an arity of 1 to the Lambda base, matching Function1.
        super(1);
    }
}
