/*
 * Throwable that pairs a required error code with a required hint string; toString joins them as
 * "CODE on hint".
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class ErrorWithHint extends Throwable {
    public final ErrorCode error;
    public final String hint;

    public enum ErrorCode {
        ERROR_MISSING_NORMAL,
        ERROR_REQUIRES_DESTINATION,
        ERROR_INVALID_TYPE,
        ERROR_INVALID_RINGERS,
        ERROR_MISSING_RINGER,
        ERROR_MISSING_DESTINATION
    }

    /**
     * Built without a message or cause, so getMessage returns null and only toString carries the
     * details.
     */
    public ErrorWithHint(ErrorCode errorCode, String str) {
        super();
        Intrinsics.checkNotNullParameter(errorCode, "error");
        Intrinsics.checkNotNullParameter(str, "hint");
        this.error = errorCode;
        this.hint = str;
    }

    @Override
    public String toString() {
        return this.error + " on " + this.hint;
    }
}
