/*
 * Supplies CallLogAdapter's lazy ContactRepository; each invoke repeats the lookup, and the
 * caching comes from the wrapping Lazy.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
// Resolves the ContactRepository from Koin's root scope.
public final class CallLogAdapterContactRepositoryProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    @Override
    public final Object invoke() {
        return component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContactRepository.class), null, null);
    }

    public CallLogAdapterContactRepositoryProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        // Arity 0 matches Function0; the qualifier and parameters arguments are ignored, and the
        // lookup uses neither a qualifier nor parameters.
        super(0);
        this.component = component;
    }
}
