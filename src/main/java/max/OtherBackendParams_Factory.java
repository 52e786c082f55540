/*
 * Each call resolves BrandingUtils from the receiving scope and wraps it in a new
 * OtherBackendParams. The definition parameters are only null-checked.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds BrandingParams.OtherBackendParams from the scope's BrandingUtils.
 */
public final class OtherBackendParams_Factory extends Lambda implements Function2 {
    public static final OtherBackendParams_Factory INSTANCE = new OtherBackendParams_Factory();

    public OtherBackendParams_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The two nulls mean no qualifier and no parameters, so the unnamed BrandingUtils
        // definition is the one used.
        return new BrandingParams.OtherBackendParams((BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
