/*
 * Koin definition lambda for PermissionHelper. It null-checks the scope and parameters, ignores
 * them, and returns a new PermissionHelper on each invoke.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class PermissionHelper_Factory extends Lambda implements Function2 {
    public static final PermissionHelper_Factory INSTANCE = new PermissionHelper_Factory();

    public PermissionHelper_Factory() {
        // Arity 2 matches the two arguments that invoke receives.
        super(2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Intrinsics.checkNotNullParameter((Scope) obj, "$receiver");
        Intrinsics.checkNotNullParameter((DefinitionParameters) obj2, "it");
        return new PermissionHelper();
    }
}
