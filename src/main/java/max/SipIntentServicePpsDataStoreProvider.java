/*
 * Kotlin no-argument function that resolves PpsDataStore from the root scope of a component's Koin
 * instance, with no qualifier or parameters. Only the component is kept from the constructor
 * arguments.
 */
package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class SipIntentServicePpsDataStoreProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        // Each invoke repeats the lookup; SipIntentService wraps this in a lazy value so it runs
        // once there.
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
    }

    public SipIntentServicePpsDataStoreProvider(KoinComponent koinComponent2, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent2;
    }
}
