/*
 * A Koin definition function that checks its scope and parameters are non-null, then builds a new
 * CarbonsManager around the Connection the caller passes as the first definition parameter.
 */
package max;

import org.jivesoftware.smack.Connection;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a CarbonsManager for the connection the caller passes.
 */
public final class CarbonsManagerParams_Factory extends Lambda implements Function2 {
    public static final CarbonsManagerParams_Factory INSTANCE = new CarbonsManagerParams_Factory();

    public CarbonsManagerParams_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Index 0 must hold a Connection, or the cast throws ClassCastException.
        return new CarbonsManager((Connection) p.get(0));
    }
}
