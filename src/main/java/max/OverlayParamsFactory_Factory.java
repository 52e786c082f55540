/*
 * Koin definition lambda for OverlayParamsFactory. Koin calls invoke with the resolving scope and
 * the definition parameters. The scope supplies AccountSettings, and each call creates a new
 * OverlayParamsSource.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class OverlayParamsFactory_Factory extends Lambda implements Function2 {
    /**
     * Holds no state, so this one shared instance serves every resolution.
     */
    public static final OverlayParamsFactory_Factory INSTANCE = new OverlayParamsFactory_Factory();

    public OverlayParamsFactory_Factory() {
        // Arity 2 matches the scope and parameters that invoke receives.
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Scope koinScope = (Scope) o;
        DefinitionParameters koinParameters = (DefinitionParameters) o1;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParameters, "it");
        // Builds an OverlayParamsFactory from the scope's AccountSettings and
        // an OverlayParamsSource; the parameters argument is not otherwise used.
        return new OverlayParamsFactory((AccountSettings) koinScope.get(Reflection.getOrCreateKotlinClass(AccountSettings.class), null, null), new OverlayParamsSource());
    }
}
