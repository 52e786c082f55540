package max;

import android.content.ContentValues;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import kotlin.jvm.internal.Reflection;

/**
 * The Meta_BusinessGroup_DialingPlan indication: the code that gets an external line.
 */
public final class BusinessGroupDialingPlan extends BaseSubscriber {
    public static final TaggedLogger log = new TaggedLogger(BusinessGroupDialingPlan.class);

    /** Null when the plan has none. */
    public Integer externalLineCode;

    public BusinessGroupDialingPlan(CommandContext params) {
        super("Meta_BusinessGroup_DialingPlan", params);
        this.externalLineCode = getService().blockingGet().externalLineCode;
    }

    @Override
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) {
        externalLineCode = data.has("ExternalLineCode") ? data.optInt("ExternalLineCode") : null;
        log.info("Process data for " + name + ", external line code: " + externalLineCode);
    }

    /** Stores the external line code; every other stored option is kept. */
    public void putValues(ContentValues values) {
        CosOptions cosOptions = CosOptions.copy(getService().blockingGet(),
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, 0, 0, externalLineCode,
                // every bit but 27 (externalLineCode) keeps the stored value
                0x07FFFFFF);
        getService().saveBlocking(cosOptions);
    }

    public void putSettings(ContentValues values) {
        putValues(values);
    }

    public CosSettingsDao getService() {
        return (CosSettingsDao) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(CosSettingsDao.class), null, null);
    }
}
