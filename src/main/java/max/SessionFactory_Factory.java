/*
 * A Koin definition function: invoked with a scope and definition parameters, it resolves the
 * BrandingParams and returns a new SessionFactory built from them.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class SessionFactory_Factory extends Lambda implements Function2 {
    public static final SessionFactory_Factory INSTANCE = new SessionFactory_Factory();

    @Override
    public Object invoke(Object scope, Object params) {
        Scope koinScope = (Scope) scope;
        DefinitionParameters koinParams = (DefinitionParameters) params;
        // The result is cast, so a value of another type throws ClassCastException.
        BrandingParams brandingParams = (BrandingParams) CommonUtils.resolveByClass(koinScope, "$receiver", koinParams, "<name for destructuring parameter 0>", BrandingParams.class, 0);
        return new SessionFactory(brandingParams);
    }

    public SessionFactory_Factory() {
        // Arity 2 matches the two arguments invoke takes.
        super(2);
    }
}
