/*
 * Koin lambda that builds an InstallationIdentity from the Android Context held by the resolving
 * Scope; the definition parameters are only null-checked.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Koin definition: builds the IdentityProvider single. */
public final class InstallationIdentity_Factory extends Lambda implements Function2 {
    public static final InstallationIdentity_Factory INSTANCE = new InstallationIdentity_Factory();

    public InstallationIdentity_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Each call constructs a fresh InstallationIdentity; any single-instance reuse comes from
        // how Koin registers this definition.
        return new InstallationIdentity(ModuleExtKt.androidContext(scope));
    }
}
