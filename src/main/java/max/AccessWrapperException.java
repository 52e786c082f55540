/*
 * Checked exception that wraps an IllegalAccessException as its cause and rejects a null cause.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class AccessWrapperException extends Exception {
    public AccessWrapperException(IllegalAccessException illegalAccessException) {
        super(illegalAccessException);
        Intrinsics.checkNotNullParameter(illegalAccessException, "cause");
    }
}
