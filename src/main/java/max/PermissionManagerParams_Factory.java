/*
 * Koin runs invoke with the scope and the caller's definition parameters. The scope is only
 * null-checked, and the PermissionManager is built from the parameters alone.
 */
package max;

import android.content.Context;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a PermissionManager for the context and callback the caller passes.
 */
public final class PermissionManagerParams_Factory extends Lambda implements Function2 {
    public static final PermissionManagerParams_Factory INSTANCE = new PermissionManagerParams_Factory();

    public PermissionManagerParams_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Order matters: parameter 0 must be the Context and parameter 1 the PermissionCallback. A
        // value of the wrong type fails with ClassCastException at these casts.
        return new PermissionManager((Context) p.get(0), (PermissionCallback) p.get(1));
    }
}
