/*
 * Koin definition lambda kept as one shared INSTANCE: it checks that its scope and parameters are
 * non-null and then returns the LargeBgContactManager singleton, reading nothing from either
 * argument.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class LargeBgContactManager_Factory extends Lambda implements Function2 {
    public static final LargeBgContactManager_Factory INSTANCE = new LargeBgContactManager_Factory();

    public LargeBgContactManager_Factory() {
        // Arity 2 matches the scope and parameters pair that Koin hands to every definition.
        super(2);
    }

    /** Koin definition: always the one LargeBgContactManager. */
    @Override
    public final Object invoke(Object o, Object o1) {
        Scope koinScope = (Scope) o;
        DefinitionParameters parameters = (DefinitionParameters) o1;
        // A null scope or parameters throws here, before the singleton is returned.
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(parameters, "it");
        return LargeBgContactManager.INSTANCE;
    }
}
