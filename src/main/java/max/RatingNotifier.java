/*
 * Decides when to show a notification asking the user to rate the app, and keeps all of its state
 * under RatingRepository keys. maybeRaiseRatingNotification counts at most one use per day. From
 * locations that allow rating, it posts the notification once enough uses have built up and the
 * current interval since the last raise has passed. The notification offers yes, no and
 * never-again actions. onNotificationInteracted switches to the long interval and resets the
 * count, and onPreventRatingNotifications turns the feature off. Stored times are midnights of the
 * local day, so all checks work in whole days.
 */
package max;

import androidx.core.app.NotificationCompat;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Time;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.rating.RatingBroadcastReceiver;
import com.cysadex.rating.frontend.RatingActivity;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class RatingNotifier implements KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(RatingNotifier.class);
    /**
     * Days between notifications once the last one was interacted with; like the other statics, it
     * is public, mutable and read at each check.
     */
    public static int longIntervalDays = 120;
    public static int minUsesBeforeFeedback = 5;
    /**
     * One day, 86,400,000 ms; multiplied by an interval in days to get the wait.
     */
    public static long intervalMillis = TimeUnit.DAYS.toMillis(1);
    public static int shortIntervalDays = 10;
    public final KoinContextHolder notificationGenerator;
    public final RatingRepository ratingRepository;

    public enum UseLocation {
        MAIN_ACTIVITY(true),
        TRACKED_CALL(false),
        ACCESSION_MEETING(false);
        
        /**
         * Only MAIN_ACTIVITY may raise the notification; the other locations still count as uses.
         */
        public final boolean allowsRating;

        UseLocation(boolean allowsRating) {
            this.allowsRating = allowsRating;
        }
    }

    public RatingNotifier(KoinContextHolder koinContextHolder, RatingRepository ratingRepository2) {
        Intrinsics.checkNotNullParameter(koinContextHolder, "notificationGenerator");
        Intrinsics.checkNotNullParameter(ratingRepository2, "ratingRepository");
        this.notificationGenerator = koinContextHolder;
        this.ratingRepository = ratingRepository2;
    }

    /**
     * Midnight of today in the default time zone, so calls on the same day return the same value.
     */
    public final long startOfDayMillis() {
        Time time = new Time();
        time.setToNow();
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        return time.toMillis(false);
    }

    public final long currentIntervalDays() {
        // The wait is 120 days once the last notification was interacted with, otherwise 10.
        return this.ratingRepository.getBoolean("wasNotificationInteractedWith", false) ? (long) longIntervalDays : (long) shortIntervalDays;
    }

    /**
     * False once the user chose never again; otherwise it follows the AnalyticsEnabled flag, which
     * defaults to true.
     */
    public final boolean isRatingAllowed() {
        boolean allowed = false;
        this.ratingRepository.getBoolean("preventRatingNotifications", false);
        if (!this.ratingRepository.getBoolean("preventRatingNotifications", false)) {
            // Fails if the Koin root scope yields no BrandingUtils.
            Objects.requireNonNull((BrandingUtils) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
            if (AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AnalyticsEnabled", true)) {
                allowed = true;
            }
        }
        return allowed;
    }

    public final void maybeRaiseRatingNotification(UseLocation useLocation) {
        int due;
        Intrinsics.checkNotNullParameter(useLocation, "useLocation");
        String message = "Being notified by " + useLocation;
        // With rating disabled the count restarts, so turning it back on needs a fresh run of
        // uses.
        if (!isRatingAllowed()) {
            this.ratingRepository.putInt("useCount", 0);
            return;
        }
        long startOfDayMillis = startOfDayMillis();
        long lastRaisedMillis = this.ratingRepository.getLong("timeLastNotificationRaised", 0L);
        long currentIntervalDays = currentIntervalDays();
        // Under the short interval this gate always passes; under the long one it waits 120 days
        // after the last raise. E.g. raised at day 0's midnight and then interacted with: checks
        // on days 1 to 119 go to the else branch, and day 120 passes.
        if (startOfDayMillis >= (intervalMillis * currentIntervalDays) + lastRaisedMillis || currentIntervalDays != ((long) longIntervalDays)) {
            long lastUseMillis = this.ratingRepository.getLong("timeOfLastUse", 0L);
            long todayMillis = startOfDayMillis();
            // After counting, timeOfLastUse holds today's midnight, so later calls on the same day
            // fail this test and count nothing.
            if (todayMillis > lastUseMillis) {
                int useCount = this.ratingRepository.getInt("useCount", 0);
                this.ratingRepository.putInt("useCount", useCount + 1);
                this.ratingRepository.putLong("timeOfLastUse", startOfDayMillis());
                LOG.info("Use counted towards tracking feedback. We now have: " + useCount);
            }
            // Locations that don't allow rating stop after counting.
            if (!useLocation.allowsRating) {
                return;
            }
            if (!isRatingAllowed()) {
                LOG.info("Feedback not allowed when checking for notification");
            } else if (this.ratingRepository.getInt("useCount", 0) >= minUsesBeforeFeedback) {
                long intervalDays = currentIntervalDays();
                long lastRaised = this.ratingRepository.getLong("timeLastNotificationRaised", 0L);
                long today = startOfDayMillis();
                long interval = intervalMillis;
                // Due once a full interval has passed since the last raise. E.g. with the short
                // interval and a last raise at day 0's midnight, it is due from day 10's midnight,
                // 864,000,000 ms later. A notification never raised reads as 0, which is always
                // due.
                if (today >= (intervalDays * interval) + lastRaised) {
                    due = 1;
                } else {
                    long elapsedIntervals = (today - lastRaised) / interval;
                    due = 0;
                }
                if (due != 0) {
                    KoinContextHolder koinContextHolder = this.notificationGenerator;
                    Objects.requireNonNull(koinContextHolder);
                    KoinContextHolder.LOGGER.info("Raising notification");
                    // Tapping the notification body opens MainActivity with the "from
                    // notification" and "start dialog" extras.
                    Intent intent = new Intent(koinContextHolder.context, MainActivity.class);
                    intent.setFlags(268468224);
                    intent.putExtra("from notification", true);
                    intent.putExtra("start dialog", "start_fragment");
                    PendingIntent activity = PendingIntent.getActivity(koinContextHolder.context, 0, intent, 0);
                    // The yes action opens RatingActivity.
                    Intent ratingIntent = new Intent(koinContextHolder.context, RatingActivity.class);
                    PendingIntent ratingActivity = PendingIntent.getActivity(koinContextHolder.context, 0, ratingIntent, 0);
                    // The no and never-again actions are broadcasts to RatingBroadcastReceiver
                    // that differ by action, so their PendingIntents stay separate even though
                    // both use request code 0.
                    Intent noIntent = new Intent(koinContextHolder.context, RatingBroadcastReceiver.class);
                    noIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.rating.RESPOND_WITH_NO");
                    noIntent.putExtra("notification action", "no");
                    PendingIntent broadcast = PendingIntent.getBroadcast(koinContextHolder.context, 0, noIntent, 0);
                    Intent neverAgainIntent = new Intent(koinContextHolder.context.getApplicationContext(), RatingBroadcastReceiver.class);
                    neverAgainIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.rating.RESPOND_WITH_NEVER_AGAIN");
                    neverAgainIntent.putExtra("notification action", "never_again");
                    PendingIntent neverAgainBroadcast = PendingIntent.getBroadcast(koinContextHolder.context, 0, neverAgainIntent, 0);
                    Bitmap decodeResource = BitmapFactory.decodeResource(koinContextHolder.context.getResources(), R.drawable.icon_rating);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(koinContextHolder.context, "rating_channel");
                    notificationBuilder.setSmallIcon(R.drawable.in_app_logo);
                    notificationBuilder.setLargeIcon(decodeResource);
                    String string = koinContextHolder.context.getString(R.string.notification_title_rating);
                    Intrinsics.checkNotNullExpressionValue(string, "context.getString(\n     …otification_title_rating)");
                    String format = String.format(string, Arrays.copyOf(new Object[]{koinContextHolder.context.getString(R.string.BRAND_NAME)}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                    notificationBuilder.setContentTitle(format);
                    String bodyString = koinContextHolder.context.getString(R.string.notification_body_rating);
                    Intrinsics.checkNotNullExpressionValue(bodyString, "context.getString(\n     …notification_body_rating)");
                    String bodyFormat = String.format(bodyString, Arrays.copyOf(new Object[]{koinContextHolder.context.getString(R.string.BRAND_NAME)}, 1));
                    Intrinsics.checkNotNullExpressionValue(bodyFormat, "java.lang.String.format(format, *args)");
                    notificationBuilder.setContentText(bodyFormat);
                    // 2 is NotificationCompat.PRIORITY_MAX; the vibrate pattern waits 0 ms and
                    // then vibrates for 100 ms.
                    notificationBuilder.setPriority(2);
                    notificationBuilder.setVibrate(new long[]{0L, 100L});
                    notificationBuilder.setContentIntent(activity);
                    notificationBuilder.addAction(0, koinContextHolder.context.getString(R.string.notification_action_rating_yes), ratingActivity);
                    notificationBuilder.addAction(0, koinContextHolder.context.getString(R.string.notification_action_rating_no), broadcast);
                    notificationBuilder.addAction(0, koinContextHolder.context.getString(R.string.notification_action_rating_dont_ask_again), neverAgainBroadcast);
                    // The notification is removed once it is tapped.
                    notificationBuilder.setAutoCancel(true);
                    // The holder is passed as Koin parameters when resolving FeedbackTracker,
                    // whose notify is then called with id 401 and the built notification.
                    RatingNotificationParameters parameters = new RatingNotificationParameters(koinContextHolder);
                    ((FeedbackTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(FeedbackTracker.class), null, parameters)).notify(401, notificationBuilder.build());
                    LOG.info("Set the last raised time of the notification");
                    // The raise is stored as today's midnight and the interacted flag is cleared,
                    // so the next wait is the short 10 days unless the user interacts again.
                    this.ratingRepository.putLong("timeLastNotificationRaised", startOfDayMillis());
                    this.ratingRepository.putBoolean("wasNotificationInteractedWith", false);
                    this.ratingRepository.putBoolean("wasFeedbackSent", false);
                }
            }
        } else {
            // Reached only under the long interval before it has elapsed; nothing is counted then.
            LOG.info("Notify not allowed when waiting for long time period to elapse");
            this.ratingRepository.getInt("useCount", 0);
        }
    }

    /**
     * Restarts the use count and sets the flag that makes later waits use the long interval.
     */
    public final void onNotificationInteracted() {
        LOG.info("Mark that the notification was interacted with");
        this.ratingRepository.putInt("useCount", 0);
        this.ratingRepository.putBoolean("wasNotificationInteractedWith", true);
    }

    /**
     * The user asked for no more rating requests ("Never again").
     */
    public final void onPreventRatingNotifications() {
        LOG.info("User has requested no more feedback requests");
        // From now on isRatingAllowed returns false, and each maybeRaiseRatingNotification call
        // only zeroes the use count.
        this.ratingRepository.putBoolean("preventRatingNotifications", true);
    }

    @Override
    public Koin getKoin() {
        // Returns the global Koin instance rather than one held by this object.
        return KoinJavaComponent.getKoin();
    }
}
