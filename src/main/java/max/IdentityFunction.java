/*
 * Kotlin one-argument function that returns its argument unchanged after checking it is a non-null
 * Colorable; the shared INSTANCE means no new object is needed per use.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
/**
 * This function just returns the colorable object that it receives.
 */
public final class IdentityFunction extends Lambda implements Function1 {

    public static final IdentityFunction INSTANCE = new IdentityFunction();

    public IdentityFunction() {
        super(1);
    }

    @Override
    public Object invoke(final Object obj) {
        // Non-Colorable input throws ClassCastException here.
        Colorable colorable = (Colorable) obj;
        Intrinsics.checkNotNullParameter(colorable, "$receiver");
        return colorable;
    }
}
