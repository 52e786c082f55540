/*
 * Koin factory lambda that builds a MeetingSipCore from the requesting Scope and the definition's
 * parameters. It keeps no state, so the one shared INSTANCE is enough.
 */
package max;

import com.cysadex.engine.AppService;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a MeetingSipCore for the AppService passed as parameter 0.
 */
public final class MeetingSipCore_Factory extends Lambda implements Function2 {
    public static final MeetingSipCore_Factory INSTANCE = new MeetingSipCore_Factory();

    public MeetingSipCore_Factory() {
        // The 2 is the lambda arity, matching the scope and parameters that invoke receives.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // AppService comes from the caller's parameters at index 0, while CosFeatureGate and
        // BrandingUtils are resolved from the scope with no qualifier or parameters.
        return new MeetingSipCore((AppService) CommonUtils.resolveByClass(scope, "$receiver", p, "it", AppService.class, 0), (CosFeatureGate) scope.get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null), (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
