package max;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * How an outgoing call is placed. The mailbox stores the chosen method as its ordinal
 * ("outgoing_type"), and the calling-mode screens branch on ordinals: 0 VoIP, 1 and 2 the two
 * mobile methods, 3 callback, 4 ask. Keep this order.
 */
public enum CallMethod {
    VOIP(R.string.call_method_voip, "VoIP"),
    MOBILE_FALLBACK(R.string.call_method_mobile, "Mobile"),
    NATIVE_VOICE(R.string.call_method_native_voice, "Native voice"),
    CTD(R.string.call_method_callback, "Callback"),
    ASK(R.string.call_method_ask, "Ask");

    /** The text sent with the "Make call" and "Setting changed" analytics events. */
    public final String analyticsName;
    private final int nameRes;

    CallMethod(int nameRes, String analyticsName) {
        this.nameRes = nameRes;
        this.analyticsName = analyticsName;
    }

    public String getDisplayName(Context context) {
        return context.getString(nameRes);
    }

    /**
     * The dialer's "calling from" line: the method, with the user's own number where the call
     * shows it (VoIP and native voice present the business number).
     */
    public CharSequence getDisplayText(Context context, String ownNumber) {
        if ((this == VOIP || this == NATIVE_VOICE) && ownNumber != null && ownNumber.length() > 0) {
            return context.getString(R.string.call_method_source, getDisplayName(context), ownNumber);
        }
        return getDisplayName(context);
    }

    /** Whether the account's class of service (or, for mobile, the device) offers this method. */
    public boolean isValid() {
        switch (this) {
            case MOBILE_FALLBACK:
                return hasTelephony();
            case ASK:
                return true;
            default:
                CallingModeCosOption cos = CallingModeCosOption.Companion.load();
                if (this == VOIP) {
                    return cos.getSupportsVoip();
                }
                return this == NATIVE_VOICE ? cos.getSupportsNativeVoice() : cos.getSupportsCallback();
        }
    }

    /** Whether a call can be placed this way right now: VoIP and callback need a data network. */
    public boolean isCallPossible() {
        switch (this) {
            case VOIP:
            case CTD:
                ConnectivityManager cm = appContext().getSystemService(ConnectivityManager.class);
                NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
                return network != null && network.isConnected();
            case MOBILE_FALLBACK:
            case NATIVE_VOICE:
                return hasTelephony();
            default:
                return true;
        }
    }

    /** The valid methods a user can pick between, in ordinal order (ASK is not one of them). */
    public static List<CallMethod> availableMethods() {
        List<CallMethod> methods = new ArrayList<>(4);
        for (CallMethod method : values()) {
            if (method != ASK && method.isValid()) {
                methods.add(method);
            }
        }
        return methods;
    }

    private static boolean hasTelephony() {
        return appContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private static Context appContext() {
        return KoinJavaComponent.get(Context.class);
    }
}
