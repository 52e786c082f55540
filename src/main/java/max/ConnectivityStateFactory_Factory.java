/*
 * Koin definition function object, used as one shared instance of arity two. Its invoke casts its
 * arguments to the receiver Scope and the DefinitionParameters, null-checks both, and uses only
 * the scope.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ConnectivityStateFactory_Factory extends Lambda implements Function2 {
    public static final ConnectivityStateFactory_Factory INSTANCE = new ConnectivityStateFactory_Factory();

    public ConnectivityStateFactory_Factory() {
        // The arity of 2 is for the Scope receiver and the parameters passed to invoke.
        super(2);
    }

    /**
     * Koin definition body: on each call, builds a new BrandingParams.ConnectivityStateFactory from the
     * BrandingUtils resolved in the receiver scope.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope koinScope = (Scope) receiver;
        DefinitionParameters koinParameters = (DefinitionParameters) parameters;
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        // BrandingUtils is looked up by class with no qualifier or parameters, so the scope needs
        // a definition for it.
        return new BrandingParams.ConnectivityStateFactory((BrandingUtils) koinScope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
