/*
 * Error carrying a message that must be non-null; a null one makes checkNotNullParameter throw.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class InvalidArgumentError extends Error {
    public InvalidArgumentError(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
