/*
 * Lists the states of a registration notification. Each state carries string resource ids for its
 * text, title and ticker, a persistent flag and an icon drawable id. getTitle formats the title
 * resource with the brand name, and the six-argument constructor derives the flag and icon from a
 * defaults mask before it delegates to the five-argument one.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public enum NotificationState {
    ACTIVATING(R.string.notify_registering_text, R.string.notify_registering_ticker, -1, false, 0, 24),
    ACTIVE(R.string.notify_registered_text, R.string.BRAND_NAME, -1, false, R.drawable.notify_icon_online_network_ok),
    FAILED(R.string.notify_register_fail_text, R.string.notify_register_fail_ticker, -1, false, 0, 24),
    NO_ACCOUNT(R.string.notify_noaccount_text, R.string.notify_noaccount_ticker, R.string.notify_noaccount_ticker, false, 0, 24),
    INACTIVE(-1, -1, -1, false, 0, 16);
    
    public final int iconId;
    public final boolean isPersistent;
    public final int textId;
    public final int tickerId;
    public final int titleId;

    public final String getTitle(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String applicationName = context.getString(R.string.BRAND_NAME);
        Intrinsics.checkExpressionValueIsNotNull(applicationName, "context.getString(R.string.BRAND_NAME)");
        // titleId is used as a format resource whose first argument is the BRAND_NAME text.
        String string = context.getString(this.titleId, applicationName);
        Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(notifi…TitleId, applicationName)");
        return string;
    }

    private NotificationState(int textId2, int titleId2, int tickerId2, boolean isPersistent2, int iconId2) {
        this.textId = textId2;
        this.titleId = titleId2;
        this.tickerId = tickerId2;
        this.isPersistent = isPersistent2;
        this.iconId = iconId2;
    }

    // Bit 8 of defaultsMask makes the state persistent, bit 16 uses the offline icon.
    private NotificationState(int textId2, int titleId2, int tickerId2, boolean isPersistent2, int iconId2, int defaultsMask) {
        // Worked example: ACTIVATING passes 24 = 8 + 16, so it becomes persistent and gets
        // notify_icon_offline in place of 0. INACTIVE passes 16, so it stays non-persistent but
        // still gets the offline icon.
        this(textId2, titleId2, tickerId2, (defaultsMask & 8) != 0 ? true : isPersistent2, (defaultsMask & 16) != 0 ? R.drawable.notify_icon_offline : iconId2);
    }
}
