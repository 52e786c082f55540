/*
 * Handles the response to a COMET events request on a CommPortal connection. It parses the JSON
 * body, passes any errors array to handleErrors, and hands each entry of the events array, in
 * order, to the owning CometWorkItem. The request timeout is the PollDiscovery poll duration plus
 * its margin, and hasEvents records whether at least one event was delivered.
 */
package max;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CometEventsWorkItem extends ResponseCallback {

    /**
     * Set to true once any event reaches the work item, and never set back to false here.
     */
    public boolean hasEvents;
    public final String events;
    public final PollDiscovery pollDiscovery;
    public final CometWorkItem workItem;

    public static final TaggedLogger LOG = new TaggedLogger(CometEventsWorkItem.class);

    public CometEventsWorkItem(CommPortalConnection commPortalSession2, PollDiscovery pollDiscovery, String str, String events, CometWorkItem workItem) {
        super(commPortalSession2, str);
        Intrinsics.checkNotNullParameter(commPortalSession2, "commPortalSession");
        Intrinsics.checkNotNullParameter(pollDiscovery, "pollDiscovery");
        Intrinsics.checkNotNullParameter(events, "events");
        Intrinsics.checkNotNullParameter(workItem, "workItem");
        this.pollDiscovery = pollDiscovery;
        this.events = events;
        this.workItem = workItem;
    }

    @Override
    public BrandedInstanceHolder.BrandVariantHolder getVariantHolder() {
        return (BrandedInstanceHolder.BrandVariantHolder) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.BrandVariantHolder.ResettingVariantHolder.class),
                null, null);
    }

    @Override
    public long getTimeout() {
        PollDiscovery discovery = this.pollDiscovery;
        // For example, a poll duration of 30000 with a margin of 5000 gives 35000, so the wait
        // covers the whole poll plus some slack.
        return discovery.pollDuration + discovery.timeoutMargin;
    }

    @Override
    public void handleResponse(Response response) throws SessionExpiredException {
        Intrinsics.checkNotNullParameter(response, "response");
        // The connection is marked not ready before parsing, so it stays not ready even if the
        // body fails to parse.
        commPortalSession.ready = false;

        try {
            ResponseBody body = response.body();
            Intrinsics.checkNotNull(body);
            String responseStr = body.string();
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONArray errorsArray = jsonObject.optJSONArray("errors");

            if (errorsArray != null && errorsArray.length() > 0) {
                LOG.error("Events errors: " + errorsArray);
                // Errors are reported without stopping the handler, so events in the same response
                // are still delivered.
                handleErrors(this.events, errorsArray, sessionId);
            }

            int event = 0;
            JSONArray eventsArray = jsonObject.optJSONArray("events");
            if (eventsArray != null) {
                LOG.info("Events data: " + eventsArray);
                int numEvents = eventsArray.length();
                if (numEvents != 0) {
                    // Walks indices 0 to numEvents-1 and passes each event with its index and the
                    // total, so three events give calls with (0,3), (1,3) and (2,3).
                    while (true) {
                        JSONObject event1 = eventsArray.getJSONObject(event);
                        hasEvents = true;
                        CometWorkItem item = this.workItem;
                        Intrinsics.checkNotNullExpressionValue(event1, "event");
                        item.handleEvent(event1, event, numEvents);

                        if (event == numEvents - 1) {
                            break;
                        }

                        ++event;
                    }
                }
            }
        } catch (JSONException | java.io.IOException e) {
            LOG.errorWithStack("error invalid COMET JSON", e);
        }
    }

}
