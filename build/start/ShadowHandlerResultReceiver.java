package start;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's ResultReceiver.send: a receiver made with a handler gets its result on that handler's
 * thread. Robolectric's calls onReceiveResult on the sender's thread always, so a result sent from
 * the chat thread to a screen's receiver would touch its views from there.
 */
@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver extends ShadowResultReceiver {
    @RealObject
    private ResultReceiver receiver;

    @Implementation
    @Override
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
        if (handler == null) {
            super.send(resultCode, resultData);
        } else {
            handler.post(() -> super.send(resultCode, resultData));
        }
    }
}
