/*
 * Adapts a zero-argument provider into a one-argument function; the argument must be non-null but
 * is otherwise ignored, and each call returns what the provider returns.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
public final class InvokeProviderFunction extends Lambda implements Function1 {
    public final Function0 provider;

    @Override
    public final Object invoke(Object it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return this.provider.invoke();
    }

    public InvokeProviderFunction(Function0 provider) {
        super(1);
        this.provider = provider;
    }
}
