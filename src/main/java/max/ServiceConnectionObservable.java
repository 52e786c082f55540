/*
 * Binds to a service when subscribed and reports its connection state through the emitter, using a
 * ServiceConnectionListener.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public final class ServiceConnectionObservable<T> implements rm2<ServiceConnectionState> {

    public final Context context;
    public final Intent intent;
    public final int flags;

    public ServiceConnectionObservable(Context context, Intent intent, int flags) {
        this.context = context;
        this.intent = intent;
        this.flags = flags;
    }

    @Override
    public final void subscribe(qm2<ServiceConnectionState> emitter) {
        Intrinsics.checkNotNullParameter(emitter, "emitter");

        ServiceConnection connection = new ServiceConnectionListener(emitter);

        // Binding uses the listener, whose callbacks then feed the emitter.
        context.bindService(intent, connection, flags);

        // Given to the emitter's e method; its cancel unbinds the same connection object that was
        // used for binding.
        rn2 cancellable = new rn2() {
            @Override
            public final void cancel() {
                context.unbindService(connection);
            }
        };

        ((kq2.a)emitter).e(cancellable);
    }
}
