/*
 * A Koin definition function that takes the resolving scope and the caller's parameters, checks
 * that both are non-null, and returns a new VoipCallTracker. The single INSTANCE keeps no state,
 * so one object can serve every resolution.
 */
package max;

import android.os.Handler;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a VoipCallTracker from the MeetingSipCore and SIP-thread Handler the caller passes.
 */
public final class CallManagerFactory extends Lambda implements Function2 {
    public static final CallManagerFactory INSTANCE = new CallManagerFactory();

    public CallManagerFactory() {
        // Arity 2 of the lambda: the scope receiver and the definition parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The caller must pass an AppContext at index 0 and a Handler at index 1, or the casts
        // throw ClassCastException.
        return new VoipCallTracker((AppContext) p.get(0), (Handler) p.get(1));
    }
}
