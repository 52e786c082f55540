/*
 * IllegalStateException with a required message; a null message fails the check right after the
 * superclass constructor runs.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class StateException extends IllegalStateException {
    public StateException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
