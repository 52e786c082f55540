package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Turns binder callbacks into values on the emitter. A disconnect is emitted as a state value, not
 * as an error or a completion.
 */
public final class ServiceConnectionListener implements ServiceConnection {

    public final qm2 emitter;

    public ServiceConnectionListener(qm2 emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(service, "service");

        ServiceConnected connected = new ServiceConnected(name, service);

        ((kq2.a) emitter).b(connected);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Intrinsics.checkNotNullParameter(name, "name");

        DisconnectedServiceState isConnectedState = new DisconnectedServiceState(name);

        ((kq2.a)emitter).b(isConnectedState);
    }

}
