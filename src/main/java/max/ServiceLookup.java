/*
 * Each invoke looks up a PhoneNumberFormatter in the root scope of the component's Koin instance,
 * with no qualifier or parameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class ServiceLookup extends Lambda implements Function0 {
    public final KoinComponent koinScope;

    public ServiceLookup(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.koinScope = koinComponent;
    }

    @Override
    public final Object invoke() {
        return this.koinScope.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
    }
}
