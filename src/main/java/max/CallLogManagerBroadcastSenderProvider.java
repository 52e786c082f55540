/*
 * Lazy lookup: each invoke asks the root scope of the component's Koin instance for the
 * BroadcastSender bean. It passes no qualifier and no parameters, so the root scope's definition
 * decides what comes back.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Looks up BroadcastSender from the Koin root scope; the qualifier and function0 are not kept.
 */
public final class CallLogManagerBroadcastSenderProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
    }

    public CallLogManagerBroadcastSenderProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        // Arity 0, since invoke takes no arguments.
        super(0);
        this.koinComponent = koinComponent;
    }
}
