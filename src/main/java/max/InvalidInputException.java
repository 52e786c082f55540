/*
 * Checked exception whose constructor requires a non-null message, checked after the super call.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class InvalidInputException extends Exception {
    public InvalidInputException(String message) {
        super(message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
