/*
 * Koin definition lambda: after null-checking the scope and parameters, which it otherwise
 * ignores, invoke constructs a Bootstrap.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Koin definition: a new Bootstrap per lookup. Loading Bootstrap installs the network TTL
 * configurator.
 */
public final class RatingService extends Lambda implements Function2 {
    public static final RatingService INSTANCE = new RatingService();

    public RatingService() {
        // Arity 2 for the scope and parameters arguments.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The same string argument goes to each new instance; nothing is cached between calls.
        return new Bootstrap("bootstrap");
    }
}
