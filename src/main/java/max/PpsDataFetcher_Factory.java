/*
 * Koin definition function: casts and null-checks the scope and parameters, then builds a
 * PpsDataFetcher from two dependencies resolved in the scope by class with no qualifier, the
 * SenaryBrandHolder and BrandingUtils.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class PpsDataFetcher_Factory extends Lambda implements Function2 {
    public static final PpsDataFetcher_Factory INSTANCE = new PpsDataFetcher_Factory();

    @Override
    public Object invoke(Object receiver, Object obj) {
        // The casts throw ClassCastException if Koin passes anything but a Scope and
        // DefinitionParameters; the parameters are otherwise not read.
        Scope scope = (Scope) receiver;
        DefinitionParameters parameters = (DefinitionParameters) obj;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // The holder is looked up under the SenaryBrandHolder type but is passed on as its base
        // type.
        return new PpsDataFetcher((BrandedInstanceHolder) scope.get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.SenaryBrandHolder.class), null, null), (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }

    public PpsDataFetcher_Factory() {
        super(2);
    }
}
