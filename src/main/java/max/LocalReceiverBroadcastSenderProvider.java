/*
 * Supplies the body of a lazy value: invoke asks the root scope of the given component's Koin
 * instance for a BroadcastSender by type.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Resolves the BroadcastSender from Koin when first needed.
 */
public final class LocalReceiverBroadcastSenderProvider extends Lambda implements Function0 {

    public final KoinComponent koinComponent;

    /**
     * The qualifier and default value are accepted but not kept, so the lookup never uses a
     * qualifier.
     */
    public LocalReceiverBroadcastSenderProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 defaultValue) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        // Each call performs a fresh lookup with no qualifier and no parameters. LocalReceiver
        // wraps this provider in a synchronized Lazy, so the lookup runs once per receiver.
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
    }
}
