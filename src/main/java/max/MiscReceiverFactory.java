package max;

import com.cysadex.call.MiscBroadcastReceiver;

/**
 * Koin factory that returns a new MiscBroadcastReceiver on every call. Parameters are unused.
 */
public final class MiscReceiverFactory extends KotlinLambda implements TwoArgFunction {
    public static final MiscReceiverFactory instance = new MiscReceiverFactory();

    @Override
    public Object invoke(Object receiver, Object parameters) {
        KoinScope $receiver = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($receiver, "$receiver");
        Intrinsics.e(it, "it");
        return new MiscBroadcastReceiver();
    }

    public MiscReceiverFactory() {
        super(2);
    }
}
