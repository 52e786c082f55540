/*
 * A no-argument function that, on each invoke, asks the root scope of the component's Koin
 * container for the CosFeatureGate instance, with no qualifier or parameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Lazily resolves CosFeatureGate from Koin.
 */
public final class KoinLazyGetter extends Lambda implements Function0 {
    public final KoinComponent koinScope;

    @Override
    public final Object invoke() {
        return koinScope.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null);
    }

    public KoinLazyGetter(KoinComponent koinScope, Qualifier qualifier, Function0 parameters) {
        // super(0) gives the lambda an arity of zero, matching Function0.
        super(0);
        this.koinScope = koinScope;
    }
}
