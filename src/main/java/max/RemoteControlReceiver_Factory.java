/*
 * Supplies a RemoteControlReceiver to Koin as a two-argument function taking a Scope receiver and
 * DefinitionParameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import com.cysadex.call.RemoteControlReceiver;

/**
 * Koin definition that returns a new RemoteControlReceiver on every invocation. The scope and
 * parameters are only null-checked.
 */
public final class RemoteControlReceiver_Factory extends Lambda implements Function2 {
    /**
     * One shared instance is enough because invoke reads no instance state.
     */
    public static final RemoteControlReceiver_Factory INSTANCE = new RemoteControlReceiver_Factory();

    public RemoteControlReceiver_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope $receiver = (Scope) receiver;
        DefinitionParameters koinParameters = (DefinitionParameters) params;
        // Either check throws before any receiver is built if Koin passes null, and the error
        // names the argument as "$receiver" or "it".
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(koinParameters, "it");
        return new RemoteControlReceiver();
    }
}
