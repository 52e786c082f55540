/*
 * Two-argument fold function that merges one coroutine context element into an accumulated
 * CoroutineContext and replaces any element with the same key.
 */
package max;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ContextElementFolder extends Lambda implements Function2 {
    public static final ContextElementFolder INSTANCE = new ContextElementFolder();

    public ContextElementFolder() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        CoroutineContext acc = (CoroutineContext) o;
        CoroutineContext.Element element = (CoroutineContext.Element) o1;
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");

        // Removing the element's key first makes a new element replace an old one with the same
        // key instead of duplicating it; if nothing else remains, the element alone is the result.
        CoroutineContext continuation2 = acc.minusKey(element.getKey());
        if (continuation2 == EmptyContext.INSTANCE) {
            return element;
        }

        // Any continuation interceptor is moved to the end of the combined context.
        ContinuationInterceptor.Key key = ContinuationInterceptor.Key.a;
        ContinuationInterceptor cont = continuation2.get(key);
        if (cont == null) {
            return new CombinedContext(continuation2, element);
        }
        CoroutineContext continuation = continuation2.minusKey(key);
        return continuation == EmptyContext.INSTANCE ? new CombinedContext(element, cont) : new CombinedContext(new CombinedContext(continuation, element), cont);
    }
}
