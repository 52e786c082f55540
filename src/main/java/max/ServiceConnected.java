package max;

import android.content.ComponentName;
import android.os.IBinder;

/** The engine service is connected: its component name and the binder it handed over. */
public final class ServiceConnected implements ServiceConnectionState {
    public final ComponentName componentName;
    public final IBinder binder;

    public ServiceConnected(ComponentName componentName, IBinder binder) {
        this.componentName = componentName;
        this.binder = binder;
    }

    @Override
    public ConnectionState getState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public String toString() {
        return "ServiceConnected(componentName=" + componentName + ")";
    }
}
