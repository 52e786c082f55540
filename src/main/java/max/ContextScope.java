/*
 * Wraps a given coroutine context as a scope. getCoroutineContext returns that context unchanged,
 * and toString shows it as CoroutineScope(coroutineContext=...).
 */
package max;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class ContextScope implements CoroutineScope {
    public final CoroutineContext coroutineContext;

    /**
     * The context is kept exactly as passed, with no check.
     */
    public ContextScope(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }

    @Override
    public final String toString() {
        StringBuilder newStringBuilder = CommonUtils.newStringBuilder("CoroutineScope(coroutineContext=");
        newStringBuilder.append(this.coroutineContext);
        newStringBuilder.append(')');
        return newStringBuilder.toString();
    }
}
