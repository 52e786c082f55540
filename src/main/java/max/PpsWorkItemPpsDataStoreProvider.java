package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class PpsWorkItemPpsDataStoreProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    /**
     * The qualifier and function arguments are ignored. PpsDataStore is resolved from the root scope
     * on each invoke.
     */
    public PpsWorkItemPpsDataStoreProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.component = koinComponent;
    }

    @Override
    public final Object invoke() {
        return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
    }
}
