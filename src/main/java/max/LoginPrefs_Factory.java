/*
 * Koin definition lambda that null-checks its scope and parameters and then constructs a
 * LoginPrefs with no arguments.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition of the login state store: LoginPrefs, the EULA and sign-up flags.
 */
public final class LoginPrefs_Factory extends Lambda implements Function2 {
    public static final LoginPrefs_Factory INSTANCE = new LoginPrefs_Factory();

    public LoginPrefs_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object scope, Object params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // LoginPrefs gets the Context from Koin itself when naming its store, so nothing is passed
        // in here.
        return new LoginPrefs();
    }
}
