/*
 * Koin definition lambda that builds AccountSettings when it is requested as a CosFeatureGate.
 * INSTANCE is one shared copy, which works because the lambda holds no state.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class AccountSettingsAsCosFeatureGate_Factory extends Lambda implements Function2 {
    public static final AccountSettingsAsCosFeatureGate_Factory INSTANCE = new AccountSettingsAsCosFeatureGate_Factory();

    public AccountSettingsAsCosFeatureGate_Factory() {
        // Arity 2 matches Function2: the Koin scope and the definition parameters.
        super(2);
    }

    /**
     * Koin definition body: returns a new AccountSettings, the CosFeatureGate implementation, on each call; scope and parameters must
     * be non-null.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope koinScope = (Scope) receiver;
        DefinitionParameters koinParameters = (DefinitionParameters) parameters;
        // Fails at once if Koin passes a null scope or null parameters.
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        // Neither the scope nor the parameters are used to build the instance.
        return new AccountSettings();
    }
}
