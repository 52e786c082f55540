package start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays Android's part in running the app's services under Robolectric, which records started and
 * bound services but runs none: a service is created once, on its first start or bind, each start
 * intent reaches its onStartCommand, and binds are answered with the service's own binder.
 */
public final class AppHost {
    private final Application app;
    private final ShadowApplication shadow;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AppHost(Application app) {
        this.app = app;
        this.shadow = Shadows.shadowOf(app);
    }

    /** Creates the service that the app's screens bind to and answers their binds with it. */
    public Service bound(String serviceClass) throws ClassNotFoundException {
        Intent intent = new Intent().setClassName(app, serviceClass);
        ServiceController<? extends Service> controller = controller(intent);
        IBinder binder = controller.get().onBind(intent);
        shadow.setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        return controller.get();
    }

    /** Runs the main looper and the services started meanwhile until nothing is left to do. */
    public void settle() throws ClassNotFoundException {
        for (int round = 0; round < 100; round++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedService();
            if (intent == null) {
                return;
            }
            controller(intent).withIntent(intent).startCommand(0, ++startId);
        }
    }

    private ServiceController<? extends Service> controller(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
            controller = Robolectric.buildService(cls, intent).create();
            services.put(component.getClassName(), controller);
        }
        return controller;
    }
}
