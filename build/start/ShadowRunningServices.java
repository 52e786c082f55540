package start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Android's answer to BroadcastReceiver.peekService: the binder of a service that is running and
 * bound, else null. Robolectric's activity manager answers null always; here the services that
 * AppHost runs answer.
 */
@Implements(BroadcastReceiver.class)
public class ShadowRunningServices extends ShadowBroadcastReceiver {
    @Implementation
    protected IBinder peekService(Context myContext, Intent service) {
        return service.getComponent() == null ? null : AppHost.BINDERS.get(service.getComponent().getClassName());
    }
}
