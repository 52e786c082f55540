/*
 * Subscriber for business-group data that tracks one flag, whether more than 10k lines are
 * supported, and writes it back into the stored settings. The flag starts from the settings loaded
 * at construction and is replaced by each processed payload. saveToDatabase copies the stored
 * options with only that flag changed and saves them.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import org.koin.core.component.KoinComponent;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.ContentValues;

import org.json.JSONObject;

public final class BusinessGroupSubscriber extends BaseSubscriber implements KoinComponent {
    public static final TaggedLogger log = new TaggedLogger(BusinessGroupSubscriber.class);

    public boolean supportsOver10kLines;

    public BusinessGroupSubscriber(CommandContext params) {
        super("Msph_Subscriber_BusinessGroup", params);
        // Field initialisers run before this body, so serviceLazy is already set; the first access
        // blocks until the stored settings load.
        this.supportsOver10kLines = getService().blockingGet().supportOver10kLines;
    }

    @Override
    public void processData(JSONObject data, JSONObject unsecuredData, boolean isSecured) {
        Intrinsics.checkNotNullParameter(data, "data");

        log.info("Process data for " + name + ": " + data);
        // A payload without the key resets the flag to false, since optBoolean defaults to false.
        supportsOver10kLines = data.optBoolean("SupportsOver10kLines");
    }

    @Override
    public String getVersion() {
        return "9.3.20.10";
    }

    public void saveToDatabase(ContentValues values) {
        Intrinsics.checkNotNullParameter(values, "values");
        CosOptions cosOptions = CosOptions.copy(getService().blockingGet(),
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false,
                supportsOver10kLines, 0, 0, null,
                // the mask keeps every current value except the over-10k-lines flag
                251658239
        );
        log.info("Write RawCos into database: " + cosOptions);
        getService().saveBlocking(cosOptions);
    }

    public final CosSettingsDao getService() {
        return (CosSettingsDao) serviceLazy.getValue();
    }
    /**
     * Resolved once on first use; synchronized mode makes concurrent callers share one lookup.
     */
    public final Lazy serviceLazy = LazyKt.lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            new CosSettingsDaoProvider(this, null, null)
    );
}
