/*
 * Koin definition for OutgoingCellCallReceiver. The shared INSTANCE serves as the definition
 * lambda, and the receiver takes no dependencies from the scope or the parameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class OutgoingCellCallReceiver_Factory extends Lambda implements Function2 {
    public static final OutgoingCellCallReceiver_Factory INSTANCE = new OutgoingCellCallReceiver_Factory();

    public OutgoingCellCallReceiver_Factory() {
        // Arity 2: the scope receiver and the definition parameters.
        super(2);
    }

    /**
     * Koin definition body: returns a new OutgoingCellCallReceiver on each call; scope and
     * parameters must be non-null.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope koinScope = (Scope) receiver;
        DefinitionParameters koinParameters = (DefinitionParameters) parameters;
        // A null scope or null parameters fails here, before any receiver is built.
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        return new OutgoingCellCallReceiver();
    }
}
