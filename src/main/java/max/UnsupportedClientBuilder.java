/*
 * Client builder that refuses to build: every buildClient call throws NoSuchMethodError, so no
 * client ever comes from it.
 */
package max;

import android.content.Context;
import android.os.Looper;

public final class UnsupportedClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        throw new NoSuchMethodError();
    }
}
