/*
 * Holds an owning coroutine context and a values array sized at construction, with count starting
 * at zero.
 */
package max;

import kotlin.coroutines.CoroutineContext;

public final class ArgumentBuffer {
    public int count;
    public final CoroutineContext owner;
    public Object[] values;

    public ArgumentBuffer(CoroutineContext continuation2, int i) {
        this.owner = continuation2;
        this.values = new Object[i];
    }
}
