package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class LargeBgFactory_Factory extends Lambda implements Function2 {
    public static final LargeBgFactory_Factory INSTANCE = new LargeBgFactory_Factory();

    public LargeBgFactory_Factory() {
        super(2);
    }

    /** Koin definition: always the one LargeBgContactManager. */
    @Override
    public final Object invoke(Object o, Object o1) {
        Scope koinScope = (Scope) o;
        DefinitionParameters parameters = (DefinitionParameters) o1;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(parameters, "it");
        return LargeBgContactManager.INSTANCE;
    }
}
