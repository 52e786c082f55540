/*
 * Supplies Koin with a NativeCallInterceptor on each invoke. The Android context comes from the
 * scope, and six collaborators are looked up in the same scope by class: the misc, IM shutdown,
 * network, remote control, cell call state and outgoing cell call receivers and handlers. The
 * definition parameters are null-checked but never read.
 */
package max;

import com.cysadex.call.MiscBroadcastReceiver;
import com.cysadex.call.RemoteControlReceiver;
import com.cysadex.im.IMShutdownHandler;
import com.cysadex.network.NetworkBroadcastReceiver;
import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the NativeCallInterceptor over the scope's receivers and handlers.
 */
public final class NativeCallInterceptor_Factory extends Lambda implements Function2 {
    /**
     * One shared object is enough because the lambda holds no fields.
     */
    public static final NativeCallInterceptor_Factory INSTANCE = new NativeCallInterceptor_Factory();

    public NativeCallInterceptor_Factory() {
        // Arity 2 matches Function2: the scope receiver and the DefinitionParameters Koin passes
        // in.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        // A null scope or null parameters fail here, with Kotlin's receiver and implicit-it names
        // in the message.
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Argument order must match the NativeCallInterceptor constructor: context first, then the
        // six lookups. Each lookup passes no qualifier and no parameters.
        return new NativeCallInterceptor(ModuleExtKt.androidContext(scope), (MiscBroadcastReceiver) scope.get(Reflection.getOrCreateKotlinClass(MiscBroadcastReceiver.class), null, null), (IMShutdownHandler) scope.get(Reflection.getOrCreateKotlinClass(IMShutdownHandler.class), null, null), (NetworkBroadcastReceiver) scope.get(Reflection.getOrCreateKotlinClass(NetworkBroadcastReceiver.class), null, null), (RemoteControlReceiver) scope.get(Reflection.getOrCreateKotlinClass(RemoteControlReceiver.class), null, null), (CellCallStateReceiver) scope.get(Reflection.getOrCreateKotlinClass(CellCallStateReceiver.class), null, null), (OutgoingCellCallReceiver) scope.get(Reflection.getOrCreateKotlinClass(OutgoingCellCallReceiver.class), null, null));
    }
}
