package max;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Koin bean (CellCallStateReceiver_Factory) handed to NativeCallInterceptor, which registers it
 * with the misc receiver. Each change of the phone's own call state is sent on as the local
 * pjsip.CELL_CALL_STATE broadcast that LocalCellCallStateReceiver listens for: IN_CALL is true unless
 * the phone is idle.
 */
public final class CellCallStateReceiver extends ReceiverHandle {
    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            boolean inCall = !TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            BroadcastSender.getInstance(context).sendBroadcast(
                    new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CELL_CALL_STATE").putExtra("IN_CALL", inCall));
        }
    }
}
