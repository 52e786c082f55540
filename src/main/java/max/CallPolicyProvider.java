/*
 * Koin lookup lambda that, on each invoke, fetches the CallInterceptGate from the component's root
 * scope with no qualifier or parameters. The qualifier and the function arguments passed to the
 * constructor are ignored.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class CallPolicyProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    public CallPolicyProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.component = koinComponent;
    }

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.component;
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CallInterceptGate.class), null, null);
    }
}
