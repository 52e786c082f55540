/*
 * A deferred lookup of ImHelper. Each invoke goes from the stored component to its Koin instance
 * and root scope and fetches ImHelper there, so the lookup happens when it is called, not when the
 * provider is built.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Resolves ImHelper from the Koin root scope. The qualifier and parameters are not used.
 */
public final class ImHelperProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    public ImHelperProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        // Arity 0, since invoke takes no arguments.
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null);
    }
}
