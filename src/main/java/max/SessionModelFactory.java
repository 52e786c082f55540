/*
 * Koin definition that builds a SessionModel. It resolves an AnalyticSender from the given scope
 * under the default binding and wraps it in a new model. The parameters built for that lookup come
 * lazily from the same scope. The incoming definition parameters are null-checked but not
 * otherwise used.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class SessionModelFactory extends Lambda implements Function2 {
    public static final SessionModelFactory instance = new SessionModelFactory();

    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope $receiver = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        Object companion = SessionModel.INSTANCE;
        TertiaryVariantParametersProvider lazyParameters = new TertiaryVariantParametersProvider($receiver);
        // A null qualifier requests the unqualified AnalyticSender binding.
        AnalyticSender sender = (AnalyticSender) $receiver.get(Reflection.getOrCreateKotlinClass(AnalyticSender.class), null, lazyParameters);
        return new SessionModel(sender);
    }

    public SessionModelFactory() {
        super(2);
    }
}
