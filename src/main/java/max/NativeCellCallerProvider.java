/*
 * Invoke looks up NativeCellCaller in the root scope of the component's Koin container. A Lazy
 * built over this initializer calls invoke once and keeps the result.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
/**
 * Lazy initializer that fetches the NativeCellCaller from the component's Koin container on first
 * use.
 */
public final class NativeCellCallerProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    public NativeCellCallerProvider(final KoinComponent component, final Qualifier qualifier,
                                  final Function0 function0) {
        // Arity 0: Lazy calls it with no arguments.
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        // The lookup goes to the root scope, not to a scope of the component, and passes a null
        // qualifier and null parameters.
        return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NativeCellCaller.class), null, null);
    }
}
