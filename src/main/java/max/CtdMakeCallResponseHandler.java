/*
 * Parses the JSON body of a CTD make-call reply. On success it keeps the call ID; when the server
 * returns an ErrorValue or the request fails, it broadcasts a CTD_STATUS_CHANGED intent carrying a
 * status code.
 */
package max;

import android.content.Intent;

import okhttp3.Response;

import com.cysadex.global.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response to a CTD make call request, broadcasting a status change when the
 * request fails.
 */
public final class CtdMakeCallResponseHandler extends ResponseCallback {
    public static final TaggedLogger LOG = new TaggedLogger(CtdMakeCallResponseHandler.class);
    /**
     * Set from callingDevice.callID on a MakeCallResponse and reset to null on an ErrorValue;
     * other object types leave it unchanged.
     */
    public String callId;

    public CtdMakeCallResponseHandler(CommPortalConnection commPortalSession, String url) {
        super(commPortalSession, url);
    }

    @Override
    public void handleResponse(Response response) throws JSONException, java.io.IOException {
        String data = response.body().string();
        LOG.info("Got OK response for CTD make call with data " + data);

        JSONObject responseObj = new JSONObject(data);
        // getString throws JSONException when objectType is absent, so malformed replies propagate
        // to the caller.
        String objectType = responseObj.getString("objectType");

        if ("MakeCallResponse".equals(objectType)) {
            JSONObject callingDeviceObject = responseObj.getJSONObject("callingDevice");
            this.callId = callingDeviceObject.getString("callID");
        } else if ("ErrorValue".equals(objectType)) {
            String errorInfo = responseObj.getString("operation");
            callId = null;
            Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED");
            // Switching on a null String would throw NullPointerException, so null becomes "null"
            // and lands in the default branch.
            switch (errorInfo != null ? errorInfo : "null") {
                case "invalidCalledNumber":
                    LOG.info("user tried to ring an invalid number");
                    intent.putExtra("ctdstatus", 16);
                    break;
                case "invalidCallingNumber":
                    LOG.info("user tried to ring from an invalid number");
                    intent.putExtra("ctdstatus", 15);
                    break;
                default:
                    LOG.warn("CTD make call error " + errorInfo);
                    intent.putExtra("ctdstatus", 11);
                    break;
            }

            BroadcastSender.getInstance(App.Companion.getAppContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void handleError(Response response) throws Exception {
        // Uses the same status code as the default error branch, then lets the base class do its
        // own handling.
        Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED");
        intent.putExtra("ctdstatus", 11);
        BroadcastSender.getInstance(App.Companion.getAppContext()).sendBroadcast(intent);
        super.handleError(response);
    }
}
