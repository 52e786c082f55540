/*
 * Koin definition for CallDiversions. The result is built with no arguments, so its two diversions
 * are loaded from the CallSettings store when it is constructed.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class CallDiversions_Factory extends Lambda implements Function2 {
    /**
     * It holds no state, so this one instance serves every lookup.
     */
    public static final CallDiversions_Factory INSTANCE = new CallDiversions_Factory();

    @Override
    public Object invoke(Object scope, Object params) {
        Scope koinScope = (Scope) scope;
        DefinitionParameters koinParams = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        // Scope and parameters are only null-checked. Every call returns a fresh CallDiversions.
        return new CallDiversions();
    }

    public CallDiversions_Factory() {
        // Arity 2, matching the scope and parameters that invoke receives.
        super(2);
    }
}
