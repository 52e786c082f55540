/*
 * Koin definition body that builds a CommPortalService. It resolves the backend parameters first,
 * then BrandingUtils and CommPortalSession, and last a SessionFactory. That SessionFactory is
 * handed the same backend object as its definition parameter, so the service and its session
 * factory work on one backend instance.
 */
package max;

import org.koin.core.parameter.DefinitionParametersKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the CommPortalService on the OtherBackendParams interface, with a
 * SessionFactory for the same interface.
 */
public final class CommPortalService_Factory extends Lambda implements Function2 {
    public static final CommPortalService_Factory INSTANCE = new CommPortalService_Factory();

    public CommPortalService_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The backend is looked up under the OtherBackendParams class but held as BrandingParams.
        // This one value feeds both the service constructor and the SessionFactory parameters
        // below.
        BrandingParams backend = (BrandingParams) scope.get(Reflection.getOrCreateKotlinClass(BrandingParams.OtherBackendParams.class), null, null);
        // Koin calls the parameters lambda when it builds the SessionFactory. The lambda wraps
        // backend with parametersOf, so that definition receives it.
        return new CommPortalService(backend, (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null), (CommPortalSession) scope.get(Reflection.getOrCreateKotlinClass(CommPortalSession.class), null, null), (SessionFactory) scope.get(Reflection.getOrCreateKotlinClass(SessionFactory.class), null, () -> DefinitionParametersKt.parametersOf(backend)));
    }
}
