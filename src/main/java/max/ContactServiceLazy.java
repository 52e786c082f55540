/*
 * Acts as the initializer for a lazy value that looks up a PhoneNumberFormatter in the root Koin
 * scope of the given component. The qualifier and function arguments to the constructor are not
 * stored.
 */
package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class ContactServiceLazy extends Lambda<Object> implements Function0<Object> {
    public final KoinComponent component;

    public ContactServiceLazy(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.component = koinComponent;
    }

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.component;
        // Performs a fresh lookup on each invoke; the Lazy wrapper in PhoneSourceAdapter runs it
        // only once.
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
    }
}
