/*
 * Koin definition lambda: invoke casts its two arguments to the scope and the definition
 * parameters, null-checks both, and returns a BroadcastSender over the Android context held by the
 * scope.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition of the BroadcastSender, over the scope's Android context.
 */
public final class BroadcastSender_Factory extends Lambda implements Function2 {
    /**
     * One stateless instance is shared by every resolution.
     */
    public static final BroadcastSender_Factory INSTANCE = new BroadcastSender_Factory();

    public BroadcastSender_Factory() {
        // An arity of 2 fits Function2: the receiver scope and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope scope = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Only the scope's Android context is used, and Koin must have been given one; the
        // parameters are ignored.
        return new BroadcastSender(ModuleExtKt.androidContext(scope));
    }
}
