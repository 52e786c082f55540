/*
 * Lazy initializer that, when invoked, fetches the CallInterceptGate from the root scope of the
 * component's Koin container. The qualifier and parameter supplier passed to the constructor are
 * not stored, so the lookup always uses no qualifier and no parameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
/**
 * Lazy initializer that resolves the CallInterceptGate from the component's Koin container.
 */
public final class InterceptOutgoingCallTaskCallInterceptGateProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    public InterceptOutgoingCallTaskCallInterceptGateProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        return component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CallInterceptGate.class), null, null);
    }
}
