/*
 * Binder client for the dynamic-links service: it gives ClientBase the service descriptor, start
 * action and minimum service version, and wraps the bound binder in a service interface.
 */
package max;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class DynamicLinksClient extends ClientBase {

    public DynamicLinksClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, EventListener listener) {
        super(context, looper, 131, settings, callbacks, listener);
    }

    @Override
    public final IInterface asInterface(IBinder binder) {
        // A null binder gives null.
        if (binder == null) {
            return null;
        }
        // When the binder's implementation lives in this process and is a
        // DynamicLinksServiceInterface, it is used directly; in every other case calls go through
        // a DynamicLinksServiceProxy over the binder.
        IInterface iInterfaceQueryLocalInterface = binder.queryLocalInterface("com.google.firebase.dynamiclinks.internal.IDynamicLinksService");
        if (iInterfaceQueryLocalInterface instanceof DynamicLinksServiceInterface) {
            return (DynamicLinksServiceInterface) iInterfaceQueryLocalInterface;
        }
        return new DynamicLinksServiceProxy(binder);
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.firebase.dynamiclinks.internal.IDynamicLinksService";
    }

    @Override
    public final int getMinimumApkVersion() {
        return 12451000;
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.firebase.dynamiclinks.service.START";
    }
}
