/*
 * Answers connectivity questions using the system ConnectivityManager and WifiManager, both
 * fetched once in the constructor. isConnected checks the active network, while isMobileConnected
 * and isWifiConnected query network types 0 (mobile) and 1 (Wi-Fi) directly. Each returns false
 * when the system reports no info for that network. Equality, hash code and string form depend
 * only on the context.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class NetworkRepository {

    public final Context context;
    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;

    public final NetworkInfo getActiveNetwork() {
        return this.connectivityManager.getActiveNetworkInfo();
    }

    public final WifiInfo getWifiInfo() {
        return this.wifiManager.getConnectionInfo();
    }

    public final boolean isConnected() {
        NetworkInfo networkInfo = getActiveNetwork();
        // When there is no active network the result is false, so isDisconnected returns true in
        // that case.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    public final boolean isMobileConnected() {
        NetworkInfo it = this.connectivityManager.getNetworkInfo(0);
        return it != null ? it.isConnected() : false;
    }

    public final boolean isWifiConnected() {
        NetworkInfo it = this.connectivityManager.getNetworkInfo(1);
        return it != null ? it.isConnected() : false;
    }

    public final boolean isDisconnected() {
        return !isConnected();
    }

    @Override
    public String toString() {
        return "NetworkRepository(context=" + this.context + ")";
    }

    @Override
    public int hashCode() {
        Context context = this.context;
        // Two repositories built on the same context are equal and hash alike, even though each
        // fetched its own manager references.
        return (context != null ? context.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof NetworkRepository) {
                return Intrinsics.areEqual(this.context, ((NetworkRepository) o).context);
            } else {
                return false;
            }
        }
        return true;
    }

    public NetworkRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Both managers must exist, because checkNotNull throws during construction if either is
        // missing, so the query methods never need a null check on them.
        Object obj = this.context.getSystemService(ConnectivityManager.class);
        Intrinsics.checkNotNull(obj);
        this.connectivityManager = (ConnectivityManager) obj;
        // The Wi-Fi manager is requested from the application context, not from the context that
        // was passed in.
        Context context2 = this.context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context2, "context.applicationContext");
        Object obj2 = context2.getSystemService(WifiManager.class);
        Intrinsics.checkNotNull(obj2);
        this.wifiManager = (WifiManager) obj2;
    }
}
