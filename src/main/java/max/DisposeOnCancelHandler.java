/*
 * Runs the wrapped Action when the handler fires. Both onCancellation and invoke call perform,
 * whatever throwable is passed.
 */
package max;

import kotlin.Unit;

/**
 * Notifies a given {@link Action} on cancellation.
 */
public final class DisposeOnCancelHandler extends CompletionHandler {
    public final Action handle;

    public DisposeOnCancelHandler(Action handle) {
        this.handle = handle;
    }

    @Override public void onCancellation(Throwable throwable) {
        handle.perform();
    }

    @Override
    public Object invoke(Object o) {
        Throwable it = (Throwable) o;
        handle.perform();
        // The throwable is ignored; Unit is returned to satisfy the function contract.
        return Unit.INSTANCE;
    }

    @Override public String toString() {
        // Renders as DisposeOnCancel[handle], using the handle's own toString.
        return CommonUtils.newStringBuilder("DisposeOnCancel[").append(handle).append(']').toString();
    }
}
