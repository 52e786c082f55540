/*
 * Koin definition lambda: after null-checking its scope and parameters, invoke builds
 * BrandingUtils from the Android context registered with Koin, so that context must be registered
 * before this definition is resolved.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds BrandingUtils over the scope's Android context.
 */
public final class BrandingUtils_Factory extends Lambda implements Function2 {
    public static final BrandingUtils_Factory INSTANCE = new BrandingUtils_Factory();

    public BrandingUtils_Factory() {
        // An arity of 2 fits the Koin receiver scope plus the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // androidContext reads the context from the scope and fails when Koin was started without
        // one; the definition parameters are ignored.
        return new BrandingUtils(ModuleExtKt.androidContext(scope));
    }
}
