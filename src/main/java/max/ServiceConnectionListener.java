/*
 * Turns Android service binding callbacks into items on an RxJava emitter. Each connect pushes a
 * ServiceConnected with the component name and binder, and each disconnect pushes a
 * DisconnectedServiceState for that component.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import io.reactivex.ObservableEmitter;

public final class ServiceConnectionListener implements ServiceConnection {

    public final ObservableEmitter<ServiceConnectionState> emitter;

    public ServiceConnectionListener(ObservableEmitter<ServiceConnectionState> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(service, "service");

        ServiceConnected connected = new ServiceConnected(name, service);

        // Emits a new item on every connect, so that a reconnect after a disconnect also reaches
        // subscribers.
        emitter.onNext(connected);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Intrinsics.checkNotNullParameter(name, "name");

        DisconnectedServiceState isConnectedState = new DisconnectedServiceState(name);

        emitter.onNext(isConnectedState);
    }

}
