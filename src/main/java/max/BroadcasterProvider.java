/*
 * Supplies the BroadcastSender on demand. PPSConfigManager wraps it in a synchronized Lazy, so the
 * lookup runs on first use rather than at construction.
 */
package max;

import org.koin.core.qualifier.Qualifier;

import org.koin.core.component.KoinComponent;
import org.koin.core.Koin;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class BroadcasterProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    public BroadcasterProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        Koin koin = this.component.getKoin();
        // Resolves the type from the component's Koin root scope with no qualifier or parameters,
        // so it gets the unqualified definition.
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
    }
}
