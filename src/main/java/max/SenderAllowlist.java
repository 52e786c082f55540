/*
 * Decides whether a sender name is in a small fixed set: two literal names plus the brand ringtone
 * name from string resources.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import android.content.Context;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.List;

public final class SenderAllowlist {
    public static final SenderAllowlist INSTANCE = null;
    public static final TaggedLogger LOG = new TaggedLogger(SenderAllowlist.class);

    public static final boolean isAllowedSender(Context context, String sender) {
        String ringtoneName = context.getString(R.string.BRAND_RINGTONE_NAME);
        Intrinsics.checkNotNullExpressionValue(ringtoneName, "context.getString(R.string.BRAND_RINGTONE_NAME)");
        // The list is rebuilt on each call, so the ringtone name follows the current resources;
        // matching is exact and case-sensitive, and a null sender never matches.
        List allowedSenders = ArraysKt.asList(new String[]{"Accession", "MaX UC", ringtoneName});
        return allowedSenders.contains(sender);
    }
}
