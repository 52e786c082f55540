package max;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the given activity when the IM session logs out (the local "im.LOGOUT" broadcast that
 * ImSessionManager sends). Callers register and unregister it with the activity's lifecycle.
 */
public final class ImLogoutReceiver extends LocalReceiver {
    public final Activity activity;

    public ImLogoutReceiver(Activity activity) {
        super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGOUT");
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("IM logged out, finishing " + activity.getClass().getSimpleName());
        activity.finish();
    }
}
