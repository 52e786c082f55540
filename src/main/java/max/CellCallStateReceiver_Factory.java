package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Koin definition: builds the CellCallStateReceiver2 single that NativeCallInterceptor holds.
 * No bean listens for its changes, so its listener only logs them.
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
        return new CellCallStateReceiver2(new AudioListener() {
            @Override
            public void onInCallChanged(boolean inCall) {
                CellCallStateReceiver2.LOG.info("Cellular call state changed, in call: " + inCall);
            }
        });
    }
}
