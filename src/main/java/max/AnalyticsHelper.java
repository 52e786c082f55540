package max;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cysadex.pjsip.CallMediaStats;

/**
 * Helpers that turn device and crash details into analytics values.
 */
public final class AnalyticsHelper {

    /**
     * The same throwable, thrown from the same place, gives the same id, so repeated crashes can
     * be grouped.
     */
    public int getCrashId(Throwable reason) {
        return Log.getStackTraceString(reason).hashCode();
    }

    public String getPhoneType(TelephonyManager telephonyManager) {
        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "None";
        }
    }

    public String networkTypeName(TelephonyManager telephonyManager) {
        switch (telephonyManager.getDataNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            default:
                return "Unknown";
        }
    }

    /**
     * The SIP Call-ID of the latest call, as PJSUA stores it; null before any call was made.
     */
    public String getCallId() {
        return AccountTypes.getString("SipCallID", null);
    }

    /**
     * A new map for a call event, holding the network the device is on under "net" while it is
     * connected. Callers add the call's own values to it.
     */
    public ParamsMap newParams(Context context) {
        ParamsMap params = new ParamsMap();
        ParamsMap network = networkDetails(context);
        if (network != null) {
            params.withParam("net", network);
        }
        return params;
    }

    /**
     * Params for a registration that looks broken by NAT: the network it happened on and the
     * latest call.
     */
    public ParamsMap natParams(Context context) {
        ParamsMap params = newParams(context);
        params.withParam("cid", getCallId());
        return params;
    }

    /**
     * The active network: its type and subtype, roaming, and for mobile data the radio type and
     * operator. Null when there is no active network.
     */
    public ParamsMap networkDetails(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (active == null) {
            return null;
        }
        ParamsMap details = new ParamsMap();
        details.withParam("type", active.getTypeName());
        details.withParam("sub", active.getSubtypeName());
        details.withParam("roam", active.isRoaming());
        if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                details.withParam("phone", getPhoneType(telephonyManager));
                details.withParam("radio", networkTypeName(telephonyManager));
                details.withParam("op", telephonyManager.getNetworkOperator());
                details.withParam("opName", telephonyManager.getNetworkOperatorName());
            }
        }
        return details;
    }

    /** The figures that cover the whole call: round-trip time and jitter-buffer discards. */
    public void addMediaStats(ParamsMap params, CallMediaStats stats) {
        params.withParam("rtt", stats.rtt_calculated_via_RR_lastseqno);
        params.withParam("jb", stats.jb_discard);
    }

    /**
     * One direction's RTP counters, under "rx" for direction 0 and "tx" for direction 1.
     */
    public void addRtcpStats(ParamsMap params, CallMediaStats stats, CallMediaStats.RTCP rtcp, int direction) {
        ParamsMap counters = new ParamsMap(4);
        counters.withParam("pkt", rtcp.pkt);
        counters.withParam("loss", rtcp.loss);
        counters.withParam("disc", rtcp.discard);
        counters.withParam("fec", rtcp.fec_corrected);
        params.withParam(direction == 0 ? "rx" : "tx", counters);
    }

    /** The whole-call figures and both directions' counters. */
    public void addCallStats(ParamsMap params, CallMediaStats stats) {
        addMediaStats(params, stats);
        addRtcpStats(params, stats, stats.rx, 0);
        addRtcpStats(params, stats, stats.tx, 1);
    }

    /**
     * The message row the cursor is on, by the messages table's columns; a column the cursor lacks
     * is left out.
     */
    public ParamsMap paramsFromCursor(Cursor cursor) {
        ParamsMap params = new ParamsMap();
        putInt(params, cursor, "type", "Message type");
        putInt(params, cursor, "folder", "Folder");
        putInt(params, cursor, "duration", "Duration");
        putInt(params, cursor, "read", "Read");
        putInt(params, cursor, "deleted", "DeletedStatus");
        return params;
    }

    private static void putInt(ParamsMap params, Cursor cursor, String column, String name) {
        int index = cursor.getColumnIndex(column);
        if (index >= 0 && !cursor.isNull(index)) {
            params.withParam(name, cursor.getInt(index));
        }
    }
}
