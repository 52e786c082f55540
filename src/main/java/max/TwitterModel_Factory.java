/*
 * Koin definition lambda that checks its scope and parameters are non-null and returns a new,
 * stateless TwitterModel on each call.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a TwitterModel.
 */
public final class TwitterModel_Factory extends Lambda implements Function2 {
    /**
     * A single shared lambda instance to register, since the lambda keeps no state.
     */
    public static final TwitterModel_Factory INSTANCE = new TwitterModel_Factory();

    public TwitterModel_Factory() {
        // Arity 2: Koin calls invoke with the scope and the definition parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        return new TwitterModel();
    }
}
