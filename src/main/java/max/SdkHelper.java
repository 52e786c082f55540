package max;

import android.content.Context;

/**
 * The engine's helper for the SIP layer (AppContext.getSdkHelper(), made once per engine). Holds
 * the log that SIP-side helpers such as NatConditionHandler write to.
 */
public final class SdkHelper {
    public final TaggedLogger log = new TaggedLogger(SdkHelper.class);

    public SdkHelper(Context context) {
    }
}
