/*
 * Each invoke returns a new CallStatsService. The scope and parameters are cast but never used.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/** Koin definition that supplies the CallStatsService single. */
public final class IdentityFactory extends Lambda implements Function2 {
    public static final IdentityFactory INSTANCE = new IdentityFactory();

    public IdentityFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o2) {
        Scope scope = (Scope) o;
        DefinitionParameters parameters = (DefinitionParameters) o2;
        // No null check runs here, so a null scope or parameters still yields a service.
        return new CallStatsService();
    }
}
