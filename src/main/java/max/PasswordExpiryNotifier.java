/*
 * Builds and clears the notification shown when a password has expired. The constructor looks up
 * the NotificationManager once and fails at once if the system returns none.
 */
package max;

import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public final class PasswordExpiryNotifier {
    public static final TaggedLogger logger = new TaggedLogger(PasswordExpiryNotifier.class);

    public final Context context;

    public final NotificationManager notificationManager;

    public PasswordExpiryNotifier(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        Object systemService = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(systemService);
        this.notificationManager = (NotificationManager) systemService;
    }

    public final void clearPasswordNotification() {
        logger.info("Clear password expiration notification");
        // Cancels whatever notification is posted under id 12124; it clears the password notice
        // only if that notice was posted with the same id.
        this.notificationManager.cancel(12124);
    }

    public final NotificationCompat.Builder buildPasswordExpiredNotification(Intent... intents) {
        // getActivities wraps all the given intents in one PendingIntent, which starts them
        // together as a back stack with the last one on top.
        PendingIntent activities = PendingIntent.getActivities(this.context, 0, intents, 268435456);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "password_expired_channel");
        builder.setSmallIcon(R.drawable.notify_icon_issue);
        builder.setContentIntent(activities);
        // With auto-cancel off, tapping the notification does not dismiss it, and
        // clearPasswordNotification must remove it. The builder is returned without being posted.
        builder.setAutoCancel(false);
        Intrinsics.checkNotNullExpressionValue(builder, "NotificationCompat.Build\u2026    .setAutoCancel(false)");
        return builder;
    }
}
