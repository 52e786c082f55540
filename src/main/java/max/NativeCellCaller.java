package max;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.koin.java.KoinJavaComponent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The cellular call path: places calls through the device's own telephony (the native dialer's
 * call service) and answers whether this device can make cellular calls at all.
 */
public final class NativeCellCaller {
    public static final TaggedLogger LOG = new TaggedLogger(NativeCellCaller.class);

    public final Context context;

    public NativeCellCaller() {
        this.context = KoinJavaComponent.get(Context.class);
    }

    public TelephonyManager getTelephonyManager() {
        return context.getSystemService(TelephonyManager.class);
    }

    /** Whether the device has a cellular radio. */
    public boolean hasTelephonyFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** Whether cellular calls can go through a SIM: telephony present and a phone radio type. */
    public boolean canUseSim() {
        TelephonyManager telephonyManager = getTelephonyManager();
        return hasTelephonyFeature() && telephonyManager != null
                && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Places a cellular call to number. The call goes to the system call service rather than as
     * an ACTION_CALL intent, which this app handles itself. onPlaced runs once the call is handed
     * over, onFailed when it cannot be (no telephony, or the call permission is missing); either
     * may be null.
     */
    public void makeCall(Context caller, String number, Function0<Unit> onPlaced, Function0<Unit> onFailed) {
        LOG.info("Make native call to " + number);
        TelecomManager telecomManager = caller.getSystemService(TelecomManager.class);
        try {
            if (telecomManager == null || !hasTelephonyFeature()) {
                throw new IllegalStateException("No telephony");
            }
            telecomManager.placeCall(Uri.fromParts("tel", number, null), null);
        } catch (SecurityException | IllegalStateException e) {
            LOG.warn("Unable to make native call: " + e);
            if (onFailed != null) {
                onFailed.invoke();
            }
            return;
        }
        if (onPlaced != null) {
            onPlaced.invoke();
        }
    }
}
