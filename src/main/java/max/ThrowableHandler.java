/*
 * Abstract lock-free list node that is also a function from Throwable to Unit; subclasses
 * implement handleError.
 */
package max;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
public abstract class ThrowableHandler extends LockFreeLinkedListNode implements Function1<Throwable, Unit> {
    public abstract void handleError(Throwable th);
}
