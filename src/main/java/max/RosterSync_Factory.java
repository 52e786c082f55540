/*
 * Koin definition lambda that returns a new RosterSync on each invoke. The scope receiver and the
 * definition parameters are null-checked but not otherwise used, so INSTANCE can be shared by
 * every call.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a RosterSync.
 */
public final class RosterSync_Factory extends Lambda implements Function2 {
    public static final RosterSync_Factory INSTANCE = new RosterSync_Factory();

    public RosterSync_Factory() {
        // Arity 2 matches Function2: the scope receiver and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        return new RosterSync();
    }
}
