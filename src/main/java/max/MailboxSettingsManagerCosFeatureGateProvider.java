/*
 * A zero-argument Kotlin function that defers a CosFeatureGate lookup: each invoke goes from the
 * stored component to its Koin instance and asks the root scope for the gate.
 */
package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Resolves CosFeatureGate from the component's container; the qualifier and parameters are
 * ignored.
 */
public final class MailboxSettingsManagerCosFeatureGateProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        // The root scope is asked directly, with no qualifier and no parameters, so the
        // component's own scopes play no part.
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null);
    }

    public MailboxSettingsManagerCosFeatureGateProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
