/*
 * Wraps a delegate and sends every error it is given to a supplied handler, both when invoked as a
 * function and through the p callback.
 */
package max;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
public final class ErrorHandlingSubscriber extends oy3<ky3> {
    public final Function1<Throwable, Unit> errorHandler;

    public ErrorHandlingSubscriber(ky3 delegate, Function1<? super Throwable, Unit> handler) {
        super(delegate);
        // The unchecked cast narrows the wildcard type so the handler can be called with a
        // Throwable.
        this.errorHandler = (Function1<Throwable, Unit>) handler;
    }

    @Override
    public Object invoke(Object obj) {
        Throwable t = (Throwable) obj;
        this.errorHandler.invoke(t);
        return Unit.INSTANCE;
    }

    @Override
    public void p(Throwable t) {
        this.errorHandler.invoke(t);
    }
}
