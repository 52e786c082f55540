/*
 * Koin definition for the rating prompt's preferences store: Koin calls invoke with the scope and
 * definition parameters, and the repository depends on neither.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class RatingRepository_Factory extends Lambda implements Function2 {
    public static final RatingRepository_Factory INSTANCE = new RatingRepository_Factory();

    @Override
    public Object invoke(Object scope, Object params) {
        // The casts throw ClassCastException if Koin passes arguments of other types.
        Scope koinScope = (Scope) scope;
        DefinitionParameters koinParams = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        // Scope and parameters are only null-checked. Each call returns a new RatingRepository.
        return new RatingRepository();
    }

    public RatingRepository_Factory() {
        // Arity 2 matches the scope and parameters arguments of Function2.
        super(2);
    }
}
