/*
 * Koin definition lambda that builds a BrandingSettings from the BrandingUtils resolved in the
 * calling scope. The singleton INSTANCE is the two-argument function Koin invokes with the scope
 * as receiver and the definition parameters. The parameters are checked for null but otherwise
 * unused.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class BrandingSettingsFactory extends Lambda implements Function2 {
    public static final BrandingSettingsFactory INSTANCE = new BrandingSettingsFactory();

    public BrandingSettingsFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope koinScope = (Scope) receiver;
        DefinitionParameters koinParameters = (DefinitionParameters) parameters;
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        return new BrandingSettings((BrandingUtils) koinScope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
