/*
 * Zero-argument function that resolves ChatViewModel from the Koin root scope when invoked and
 * drops the qualifier and parameter factory it is given. OverlayController's synchronized lazy
 * invokes it once, and every later getOverlayViewModel call shares that instance.
 */
package max;

import org.koin.core.qualifier.Qualifier;

import org.koin.core.component.KoinComponent;
import org.koin.core.Koin;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class OverlayControllerChatViewModelProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    public OverlayControllerChatViewModelProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 parametersFactory) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        Koin koin = koinComponent.getKoin();
        return koin.getScopeRegistry().getRootScope().get(
            Reflection.getOrCreateKotlinClass(ChatViewModel.class),
            null,
            null
        );
    }
}
