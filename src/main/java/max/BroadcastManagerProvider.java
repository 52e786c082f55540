package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * This class provides an instance of the {@link BroadcastSender} for the {@link KoinComponent} provided
 * in the constructor when used as a lambda function.
 *
 * @param koinComponent this is use to get the instance of the broadcast manager
 */
public final class BroadcastManagerProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        // Resolves from the root scope on every invocation, with no qualifier or parameters.
        // Callers wrap it in a lazy to keep the first result.
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
    }

    public BroadcastManagerProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
