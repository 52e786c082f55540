package max;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Wraps a Throwable together with a flag telling whether it has been handled.
 */
public class HandledThrowable {
    /**
     * Lets the handled flag change atomically. The name string must match the volatile int field
     * _handled, or creating the updater fails when the class loads.
     */
    public static final AtomicIntegerFieldUpdater handledUpdater = AtomicIntegerFieldUpdater.newUpdater(HandledThrowable.class, "_handled");
    public final Throwable exception;
    private volatile int _handled;

    public HandledThrowable(Throwable exception, boolean handled) {
        this.exception = exception;
        this._handled = handled ? 1 : 0;
    }

    /**
     * Any nonzero value counts as handled; the constructor only stores 0 or 1.
     */
    public final boolean isHandled() {
        return this._handled != 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + this.exception + "]";
    }

    // Bit 2 of the mask selects the default value false for the handled flag.
    public HandledThrowable(Throwable exception, boolean handled, int mask) {
        this(exception, (mask & 2) != 0 ? false : handled);
    }
}
