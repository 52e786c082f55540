package max;

import com.cysadex.call.RemoteControlReceiver;

/**
 * Koin definition that returns a new RemoteControlReceiver on every invocation. The scope and
 * parameters are only null-checked.
 */
public final class RemoteControlFactory extends LambdaBase implements TwoArgFunction {
    public static final RemoteControlFactory INSTANCE = new RemoteControlFactory();

    public RemoteControlFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope $receiver = (Scope) receiver;
        KoinParameters koinParameters = (KoinParameters) params;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(koinParameters, "it");
        return new RemoteControlReceiver();
    }
}
