package max;

import android.content.ContentValues;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import kotlin.jvm.internal.Reflection;

/**
 * The Meta_Subscriber_CallTransfer indication: whether calls may be pushed to the cell phone.
 */
public final class CallTransferSubscriberAPI extends BaseSubscriber {
    public static final TaggedLogger log = new TaggedLogger(CallTransferSubscriberAPI.class);

    public boolean allowed;

    public CallTransferSubscriberAPI(CommandContext params) {
        super("Meta_Subscriber_CallTransfer", params);
        this.allowed = getService().blockingGet().isPushToCellAllowed;
    }

    @Override
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) {
        allowed = data.optBoolean("Allowed");
        log.info("Process data for " + name + ", allowed: " + allowed);
    }

    /** Stores the flag as the push-to-cell option; every other stored option is kept. */
    public void putSettings(ContentValues values) {
        CosOptions cosOptions = CosOptions.copy(getService().blockingGet(),
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, allowed, false, false, false, false,
                false, 0, 0, null,
                // every bit but 19 (isPushToCellAllowed) keeps the stored value
                0x0FFFFFFF & ~(1 << 19));
        getService().saveBlocking(cosOptions);
    }

    public CosSettingsDao getService() {
        return (CosSettingsDao) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(CosSettingsDao.class), null, null);
    }
}
