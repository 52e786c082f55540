/*
 * Koin definition lambda that builds a new ChatLoginManager on each invoke. The manager's
 * callbacks come from the first definition parameter, and nothing is resolved from the scope.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a ChatLoginManager for the session passed as parameter 0.
 */
public final class LoginManagerFactory extends Lambda implements Function2 {
    public static final LoginManagerFactory INSTANCE = new LoginManagerFactory();

    public LoginManagerFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The caller must pass the callbacks at index 0; a value of another type fails here with
        // ClassCastException.
        return new ChatLoginManager((ChatLoginManager.Callbacks) p.get(0));
    }
}
