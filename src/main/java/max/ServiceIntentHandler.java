package max;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on one of the engine's threads that takes the intents the engine service is started
 * with and handles them one at a time on that thread. A message with what 1 carries the intent in
 * obj and the start id in arg1.
 */
public abstract class ServiceIntentHandler extends Handler {
    public static final TaggedLogger log = new TaggedLogger(ServiceIntentHandler.class);

    /** The message code of an intent to handle. */
    public static final int WHAT_INTENT = 1;

    public ServiceIntentHandler(Looper looper) {
        super(looper);
    }

    /** Handles one intent on this handler's thread. */
    public abstract void onHandleIntent(Intent intent);

    /** Queues the intent for this handler's thread. */
    public final void sendIntent(Intent intent, int startId) {
        Message message = obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        message.what = WHAT_INTENT;
        if (!sendMessage(message)) {
            log.error("Unable to send message to handler thread");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == WHAT_INTENT && msg.obj instanceof Intent) {
            onHandleIntent((Intent) msg.obj);
        }
    }
}
