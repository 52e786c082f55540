/*
 * Keeps the server's SyncPINAndPassword setting both in a field and in stored account settings.
 * The constructor starts from the stored value, defaulting to false, and each processData call
 * replaces it with the value from the response data, so the next instance starts from the latest
 * answer.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncPinPasswordItem extends BaseSubscriber {
    public boolean syncPinAndPassword;

    public SyncPinPasswordItem(String name, CommandContext parameters) {
        super(name, parameters);
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        this.syncPinAndPassword = AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SyncPINAndPassword", false);
    }

    @Override // max.BaseSubscriber
    public void processData(JSONObject jsonObject, JSONObject jsonResponse, boolean z) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "data");
        // A missing field reads as false and is stored as false.
        this.syncPinAndPassword = jsonObject.optBoolean("SyncPINAndPassword", false);
        AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SyncPINAndPassword", this.syncPinAndPassword);
    }
}
