/*
 * An IOException that keeps its cause in its own field as well as in the superclass. When a cause
 * is set, toString appends ", caused by: " and the cause's string.
 */
package max;

import java.io.IOException;

public class ChainedIOException extends IOException {

    public Throwable cause;

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    @Override
    public Throwable initCause(Throwable th) {
        // The superclass throws if a cause was already set, for example by the two-argument
        // constructor, so the field changes only after that call succeeds.
        super.initCause(th);
        this.cause = th;
        return this;
    }

    @Override
    public String toString() {
        if (this.cause == null) {
            return super.toString();
        }
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", caused by: ");
        sb.append(this.cause.toString());
        return sb.toString();
    }

    public ChainedIOException(String msg) {
        super(msg);
    }

    public ChainedIOException(String msg, Throwable cause) {
        super(msg);
        super.initCause(cause);
        this.cause = cause;
    }
}
