/*
 * Zero-argument function that looks up a PhoneNumberFormatter in the given component's Koin root
 * scope on each invocation; the qualifier and function arguments are not stored, and the lookup
 * passes null for both.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class DnConverterProvider extends Lambda implements Function0 {
    public final KoinComponent $this_inject;

    public DnConverterProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.$this_inject = koinComponent;
    }

    @Override
    public final Object invoke() {
        return this.$this_inject.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
    }
}
