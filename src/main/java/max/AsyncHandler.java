/*
 * Declares a suspendable handler that processes a HandlerMessage within a HandlerSession through a
 * Kotlin continuation, plus an index constant of zero.
 */
package max;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AsyncHandler {
    Object handle(HandlerMessage message, HandlerSession session, Continuation<? super Unit> continuation);

    int index = defaultIndex();

    static int defaultIndex() {
        return 0;
    }
}
