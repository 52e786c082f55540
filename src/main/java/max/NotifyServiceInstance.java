/*
 * Configuration item that, after base processing of its JSON, turns the numeric country code into
 * a phone region and stores it with the access number in account settings. The phone number
 * formatter comes from Koin's root scope and, once both values are stored, is told to refresh its
 * region. putSettings writes nothing to the given values and only logs the PIN sync flag.
 */
package max;

import android.content.ContentValues;
import kotlin.text.StringsKt;
import org.koin.java.KoinJavaComponent;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotifyServiceInstance extends SyncPinPasswordItem implements KoinComponent {
    public static final TaggedLogger log;

    @Override
    public void processData(JSONObject data, JSONObject maintenanceConfig,
            boolean extendedSetupWizard) throws JSONException {
        Intrinsics.checkNotNullParameter(data, "data");
        // Base processing runs before the region is derived.
        super.processData(data, maintenanceConfig, extendedSetupWizard);

        PhoneNumberFormatter phoneNumberUtil = (PhoneNumberFormatter) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
        // CountryCode must be present and numeric: a missing key throws JSONException and a
        // non-numeric value throws NumberFormatException.
        int intCountryCode = Integer.parseInt(data.getString("CountryCode"));

        String regionCode = phoneNumberUtil.phoneNumberUtil.getRegionCodeForCountryCode(intCountryCode);
        Intrinsics.checkNotNullExpressionValue(regionCode, "phoneNumberUtil.getRegio\u2026rCountryCode(countryCode)");

        // ZZ, in any letter case, marks a country code with no known region, and US is stored in
        // its place.
        if (StringsKt.equals("ZZ", regionCode, true)) {
            log.warn("Unknown country code for EAS - assume US");
            regionCode = "US";
        }

        AccountTypes.putString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RegionCode", regionCode);
        // optString gives an empty string when AccessNumber is absent, so this key is written on
        // every call.
        AccountTypes.putString("access number", data.optString("AccessNumber"));

        ((PhoneNumberFormatter) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null)).refreshRegionCode();
    }

    /**
     * processData already stores the region code, access number and PIN sync flag; the mailboxes
     * table has no column for them.
     */
    public void putSettings(ContentValues values) {
        // The values argument is not touched.
        log.info("SyncPINAndPassword: " + syncPinAndPassword);
    }

    static {
        log = new TaggedLogger(NotifyServiceInstance.class);
    }

    public NotifyServiceInstance(CommandContext parameters) {
        super("Meta_Global_MetaSphere_Configuration", parameters);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }
}
