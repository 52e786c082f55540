/*
 * Subscriber handler registered as "SubscriberCapabilities" that scans the capability list in the
 * payload for the entry named dclLogicBasedRedirect.
 */
package max;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriberCapabilitiesParser extends BaseSubscriber {

    public SubscriberCapabilitiesParser(CommandContext params) {
        super("SubscriberCapabilities", params);
    }

    @Override public void processData(
            JSONObject capabilities,
            JSONObject fixedLogicBasedRedirect,
            boolean initializing) throws JSONException {
        // getJSONArray throws JSONException when "array" is absent. The scan runs from the last
        // element backwards, so it stops at the last entry with that name.
        JSONArray array = capabilities.getJSONArray("array");
        // Searches for the dclLogicBasedRedirect entry; the result is not used.
        for (int idx = array.length() - 1; idx >= 0; idx--) {
            JSONObject capability = array.getJSONObject(idx);
            if ("dclLogicBasedRedirect".equals(
                    capability.opt("Name"))
            ) {
                break;
            }
        }
    }
}
