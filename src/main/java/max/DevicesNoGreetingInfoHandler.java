/*
 * Subscriber for "DevicesNoGreetingInfo" data that decides how to drive the shared SyncTrigger,
 * but only when the class of service allows voicemail. Only the first entry with Primary true
 * matters. A clear low bit in that entry's InitState queues a sync request for this mailbox. A set
 * bit, or no primary entry at all, starts the trigger instead.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DevicesNoGreetingInfoHandler extends BaseSubscriber {
    public static final TaggedLogger log = new TaggedLogger(DevicesNoGreetingInfoHandler.class);
    public final ClassOfService siCos;

    public DevicesNoGreetingInfoHandler(CommandContext commandContext, ClassOfService classOfService) {
        super("DevicesNoGreetingInfo", commandContext);
        Intrinsics.checkNotNullParameter(commandContext, "parameters");
        Intrinsics.checkNotNullParameter(classOfService, "siCos");
        this.siCos = classOfService;
    }

    @Override
    public void processData(JSONObject jSONObject, JSONObject jSONObject2, boolean z) throws JSONException {
        Intrinsics.checkNotNullParameter(jSONObject, "data");
        if (this.siCos.isVoicemailAllowed()) {
            JSONArray jSONArray = jSONObject.getJSONArray("array");
            int length = jSONArray.length();
            int i = 0;
            int i2 = 0;
            int startSync;
            while (true) {
                startSync = 1;
                // startSync is reset to 1 on each pass, so leaving the loop with no primary entry
                // keeps it at 1 and starts the trigger.
                if (i2 >= length) {
                    break;
                }
                JSONObject jSONObject3 = jSONArray.getJSONObject(i2);
                // The JSON getters throw JSONException when a key is missing, so every entry up to
                // the primary one must carry InitState, Number and Primary.
                int i3 = jSONObject3.getInt("InitState");
                jSONObject3.getString("Number");
                if (!jSONObject3.getBoolean("Primary")) {
                    i2++;
                    continue;
                }
                // Example: InitState 6 gives 6 & 1 = 0, so a request is queued and startSync
                // becomes 0. InitState 3 gives 1, so startSync becomes 1 and the trigger is
                // started.
                if ((i3 & 1) != 1) {
                    SyncTrigger syncTrigger = (SyncTrigger) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SyncTrigger.class), null, null);
                    String str = this.mailboxNumber;
                    Objects.requireNonNull(syncTrigger);
                    Intrinsics.checkNotNullParameter(str, "mailboxNumber");
                    // No new request is queued while the trigger already reports a pending sync.
                    if (!syncTrigger.pending) {
                        syncTrigger.enqueue(new SyncTrigger.Request(str));
                    }
                } else {
                    i = 1;
                }
                startSync = i;
                break;
            }
            if (startSync != 0) {
                ((SyncTrigger) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SyncTrigger.class), null, null)).start();
            }
        }
    }
}
