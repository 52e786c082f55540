/*
 * Koin invokes this lambda with a scope and definition parameters. After the null checks it
 * ignores both and returns a new CellCallStateReceiver.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Koin definition: builds the CellCallStateReceiver single that NativeCallInterceptor holds.
 */
public final class CellCallStateReceiver_Factory extends Lambda implements Function2 {
    public static final CellCallStateReceiver_Factory INSTANCE = new CellCallStateReceiver_Factory();

    public CellCallStateReceiver_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // No scope lookups are needed, because the receiver's constructor takes no arguments.
        return new CellCallStateReceiver();
    }
}
