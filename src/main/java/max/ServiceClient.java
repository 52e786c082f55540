/*
 * ServiceClientBase subclass whose constructor passes null for the references and 0 for the int
 * argument. It reports ApiVersions.VERSION_CODE as its minimum APK version, and that is the only
 * hook here that returns a value.
 */
package max;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Client whose service hooks are not implemented.
 */
public class ServiceClient<T extends IInterface> extends ServiceClientBase<T> {
    @Override
    public int getMinApkVersion() {
        return ApiVersions.VERSION_CODE;
    }

    @Override
    public T createServiceInterface(IBinder iBinder) {
        throw null;
    }

    @Override
    public String getServiceDescriptor() {
        throw null;
    }

    @Override
    public String getStartServiceAction() {
        throw null;
    }

    @Override
    public void onInterfaceReady(int i, T t) {
        throw null;
    }

    protected ServiceClient() {
        super(null, null, 0, null, null, null);
    }
}
