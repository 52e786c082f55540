/*
 * Lazy supplier of ChatViewModel. Each invoke asks the Koin instance behind koinComponent for its
 * root scope and returns what that scope resolves for ChatViewModel. Nothing is cached between
 * calls.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class MeetingUpliftCallChatViewModelProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    public MeetingUpliftCallChatViewModelProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        // Arity 0: invoke takes no arguments.
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        // qualifier and function0 are ignored. Each call resolves ChatViewModel from the Koin root
        // scope.
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ChatViewModel.class), null, null);
    }
}
