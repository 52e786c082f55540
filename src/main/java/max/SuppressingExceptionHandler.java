/*
 * Platform hook that records a secondary exception on a primary one with Throwable.addSuppressed,
 * after rejecting null for either argument.
 */
package max;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;
public class SuppressingExceptionHandler extends PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
