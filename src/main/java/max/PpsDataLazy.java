/*
 * Supplies the initializer behind the PpsDataStore lazy in AccountSettings: invoke resolves
 * PpsDataStore from the receiver's Koin root scope. The qualifier and parameters arguments are
 * ignored, so the lookup is always unqualified and takes no parameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
public final class PpsDataLazy extends Lambda implements Function0 {
    public final KoinComponent receiver;

    public PpsDataLazy(KoinComponent receiver, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        return this.receiver.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
    }
}
