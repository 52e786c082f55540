/*
 * Zero-argument function that looks up OverlayRepository in the Koin root scope each time it is
 * invoked, ignoring the qualifier and parameter factory arguments. OverlayController wraps it in a
 * synchronized lazy, so the lookup happens at most once, on the first getValue.
 */
package max;

import org.koin.core.qualifier.Qualifier;

import org.koin.core.component.KoinComponent;
import org.koin.core.Koin;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
// Helper lambda provider implementations
public final class OverlayRepositoryProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    public OverlayRepositoryProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 parametersFactory) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        Koin koin = koinComponent.getKoin();
        return koin.getScopeRegistry().getRootScope().get(
            Reflection.getOrCreateKotlinClass(OverlayRepository.class),
            null,
            null
        );
    }
}
