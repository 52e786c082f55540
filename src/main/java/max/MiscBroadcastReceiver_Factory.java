/*
 * Koin calls invoke with a scope and definition parameters. Both are checked for null before the
 * receiver is built, and nothing is cached between calls.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import com.cysadex.call.MiscBroadcastReceiver;

/**
 * Koin factory that returns a new MiscBroadcastReceiver on every call. Parameters are unused.
 */
public final class MiscBroadcastReceiver_Factory extends Lambda implements Function2 {
    public static final MiscBroadcastReceiver_Factory INSTANCE = new MiscBroadcastReceiver_Factory();

    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope $receiver = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Neither the scope nor the parameters feed the receiver, which is built with no
        // arguments.
        return new MiscBroadcastReceiver();
    }

    public MiscBroadcastReceiver_Factory() {
        // Arity 2, for the receiver and parameters of invoke.
        super(2);
    }
}
