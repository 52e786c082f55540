/*
 * Works out, from the stored password change date and maximum age, how many days are left before
 * the password expires and whether it already has. The constructor builds a preferences
 * repository, a notifier and a date helper, then calls refreshDaysLeft so that daysLeft, expired
 * and expiryText are set before any other call. maybeShowExpiryWarning reads that state and either
 * redirects to the expired-password screen and posts an ongoing notification, or shows a warning
 * dialog at most once a day. notifyExpired posts or clears that notification from the expired
 * flag, and updateExpired recomputes only the flag.
 */
package max;

import androidx.core.app.NotificationCompat;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;

import com.cysadex.call.frontend.AddCallActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class PasswordExpiryChecker implements KoinComponent {
    public final Context context;
    /**
     * Whole UTC days until expiry. It is Integer.MAX_VALUE when there is no change date or the
     * maximum age is 0, so the five-day warning never fires.
     */
    public int daysLeft;
    /**
     * True when the repository reports the password aged or the date helper's isExpired accepts
     * the computed expiry date.
     */
    public boolean expired;
    /**
     * ISO text of the expiry date. It stays null, or keeps its old value, when refreshDaysLeft
     * finds no date or a zero maximum age.
     */
    public String expiryText;

    public final DateUtils2 dateHelper;

    public final PasswordExpiryNotifier notification;

    public final ExpirationPreferences passwordRepository;

    @Override
    public Koin getKoin() {
        // Uses the global Koin instance.
        return KoinJavaComponent.getKoin();
    }

    public PasswordExpiryChecker(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Context context2 = context;
        // The collaborators are created here rather than passed in, so each checker has its own
        // repository, notifier and date helper.
        ExpirationPreferences passwordExpirationRepository = new ExpirationPreferences();
        PasswordExpiryNotifier passwordExpirationNotification = new PasswordExpiryNotifier(context);
        DateUtils2 passwordExpirationDateHelper = new DateUtils2();
        Intrinsics.checkParameterIsNotNull(context2, "context");
        Intrinsics.checkParameterIsNotNull(passwordExpirationRepository, "passwordExpirationRepository");
        Intrinsics.checkParameterIsNotNull(passwordExpirationNotification, "passwordExpirationNotification");
        Intrinsics.checkParameterIsNotNull(passwordExpirationDateHelper, "passwordExpirationDateHelper");
        this.context = context2;
        this.passwordRepository = passwordExpirationRepository;
        this.notification = passwordExpirationNotification;
        this.dateHelper = passwordExpirationDateHelper;
        // Runs last because it reads the repository and date helper assigned just above.
        refreshDaysLeft();
    }

    public static final TaggedLogger LOG = new TaggedLogger(PasswordExpiryChecker.class);

    /**
     * isTwincallEarlyMedia suppresses only the soon-to-expire dialog; it does not stop the expired
     * redirect.
     */
    public final void maybeShowExpiryWarning(boolean isTwincallEarlyMedia) {
        Calendar todayCalendar = Calendar.getInstance();
        Calendar lastShownCalendar = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(lastShownCalendar, "lastShownCalendar");
        // The last display time is stored in milliseconds and defaults to 0, the epoch, which
        // never falls on today.
        lastShownCalendar.setTimeInMillis(this.passwordRepository.getLong("PREFERENCE_PASSWORD_DIALOG_SHOWN", 0L));
        DateUtils2 dateUtils = this.dateHelper;
        Intrinsics.checkExpressionValueIsNotNull(todayCalendar, "todayCalendar");
        Objects.requireNonNull(dateUtils);
        Intrinsics.checkParameterIsNotNull(todayCalendar, "first");
        Intrinsics.checkParameterIsNotNull(lastShownCalendar, "second");
        // same year, month and day of month
        boolean dialogWasShown = todayCalendar.get(1) == lastShownCalendar.get(1) && todayCalendar.get(2) == lastShownCalendar.get(2) && todayCalendar.get(5) == lastShownCalendar.get(5);
        // No dialog or redirect is shown over the in-call or add-call screens.
        boolean dialogAllowed = !(this.context instanceof InCallActivity) && !(this.context instanceof AddCallActivity);
        // Nor from the expired-password screen, which would start itself again.
        dialogAllowed &= !(this.context instanceof ChangeExpiredPasswordActivity);
        TaggedLogger mxLogger = LOG;
        mxLogger.info(CommonUtils.newStringBuilder("Check password expired redirect. Expired: ").append(this.expired).append(" passwordDaysLeft: ").append(this.daysLeft).append(" dialogWasShown: ").append(dialogWasShown).append(" dialogAllowed: ").append(dialogAllowed).toString());
        // The redirect runs only when the password is expired and the screen allows it. An expired
        // password on a disallowed screen falls through and then returns, because dialogAllowed is
        // false.
        if (!this.expired || !dialogAllowed) {
            // The warning shows only when daysLeft is 5 or less, it has not been shown today, the
            // screen allows it and there is no early media. For example, daysLeft 3 with the last
            // dialog yesterday shows it, while daysLeft 6 or MAX_VALUE returns.
            if (this.daysLeft > 5 || dialogWasShown || !dialogAllowed || isTwincallEarlyMedia) {
                return;
            }
            mxLogger.info("Show password will expire dialog as user password will expire soon");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            int i = this.daysLeft;
            String quantityString;
            // A positive count picks the plural title with the day count, for example 3 days; zero
            // or less uses the expires-today title.
            if (i > 0) {
                quantityString = this.context.getResources().getQuantityString(R.plurals.password_expiration_dialog_title, i, Integer.valueOf(i));
                Intrinsics.checkExpressionValueIsNotNull(quantityString, "context.resources.getQua\u2026ys,\n                days)");
            } else {
                quantityString = this.context.getResources().getString(R.string.password_expiration_today_dialog_title);
                Intrinsics.checkExpressionValueIsNotNull(quantityString, "context.resources.getStr\u2026ation_today_dialog_title)");
            }
            builder.setTitle(quantityString);
            String message = this.context.getResources().getString(R.string.password_expiration_dialog_message);
            builder.setMessage(message);
            builder.setNegativeButton(R.string.password_expiration_change_later, DismissClickListener.INSTANCE);
            builder.setPositiveButton(R.string.password_expiration_change_now, new ChangePasswordClickListener(this));
            builder.show();
            // The time is saved after the dialog is shown, so the same-day check above hides the
            // dialog until the next calendar day.
            this.passwordRepository.putLong("PREFERENCE_PASSWORD_DIALOG_SHOWN", new Date().getTime());
        } else {
            mxLogger.info("Redirect user to change password screen as user password has expired");
            Context context = this.context;
            // Opens the expired-password screen from the current context, then posts the ongoing
            // expired notification.
            Intent intent = new Intent();
            intent.setClass(this.context, ChangeExpiredPasswordActivity.class);
            context.startActivity(intent);
            notifyExpired();
        }
    }

    /**
     * Posts the notification that leads to the expired-password screen when expired is true, or
     * asks the notifier to clear it otherwise. Its result depends on the flag set by
     * refreshDaysLeft or updateExpired.
     */
    public final void notifyExpired() {
        TaggedLogger mxLogger = LOG;
        mxLogger.info(CommonUtils.newStringBuilder("Should show password expired notification? ").append(this.expired).toString());
        if (this.expired) {
            PasswordExpiryNotifier notifier = this.notification;
            Objects.requireNonNull(notifier);
            Intent intent = new Intent();
            intent.setClass(notifier.context, ChangeExpiredPasswordActivity.class);
            NotificationCompat.Builder builder = notifier.buildPasswordExpiredNotification(intent);
            builder.setContentTitle(notifier.context.getString(R.string.password_expired_notify_title));
            builder.setContentText(notifier.context.getString(R.string.password_expired_notify_body));
            // Ongoing keeps the user from swiping the notification away.
            builder.setOngoing(true);
            Notification built = builder.build();
            Intrinsics.checkExpressionValueIsNotNull(built, "getNotificationBuilder(i\u2026\n                .build()");
            PasswordExpiryNotifier.logger.info("Show password expired notification " + intent);
            // Fixed id 12124, so a repeated call replaces the earlier notification rather than
            // adding a second one.
            notifier.notificationManager.notify(12124, built);
        } else {
            this.notification.clearPasswordNotification();
        }
    }

    /**
     * Recomputes only expired and returns it; daysLeft and expiryText keep their old values.
     */
    public final boolean updateExpired() {
        int daysBeforeExpiry = this.passwordRepository.getPasswordMaxAge();
        Date parseDate = this.dateHelper.parseDate(this.passwordRepository.getPasswordChangeDate());
        Date it = null;
        if (parseDate != null) {
            // A change date that does not parse, or a maximum age of 0, leaves the expiry date
            // null. Expiry then rests on isPasswordAged and on how isExpired treats null.
            if (daysBeforeExpiry != 0) {
                it = this.dateHelper.addDays(parseDate, daysBeforeExpiry);
            }
        }
        boolean notExpired = true;
        if (this.passwordRepository.isPasswordAged() || this.dateHelper.isExpired(it)) {
            notExpired = false;
        }
        this.expired = !notExpired;
        return this.expired;
    }

    /**
     * Recomputes daysLeft, expiryText and expired together from the repository.
     */
    public final void refreshDaysLeft() {
        int daysBeforeExpiry = this.passwordRepository.getPasswordMaxAge();
        Date expiryDate = null;
        Date parseDate = this.dateHelper.parseDate(this.passwordRepository.getPasswordChangeDate());
        if (parseDate == null || daysBeforeExpiry == 0) {
            this.daysLeft = Integer.MAX_VALUE;
        } else {
            // Days elapsed are counted between the UTC starts of today and of the change date.
            // With a maximum age of 90 and a change 85 days ago, 90 - 85 = 5 days are left, inside
            // the warning window; a change 92 days ago gives -2.
            this.daysLeft = daysBeforeExpiry - ((int) TimeUnit.MILLISECONDS.toDays(this.dateHelper.startOfDayUtc(new Date()) - this.dateHelper.startOfDayUtc(parseDate)));
            expiryDate = this.dateHelper.addDays(parseDate, daysBeforeExpiry);
            this.expiryText = this.dateHelper.formatIso(expiryDate);
        }
        // Same rule as updateExpired, with expiryDate left null when there is no date or no
        // maximum age.
        this.expired = this.passwordRepository.isPasswordAged() || this.dateHelper.isExpired(expiryDate);
    }
}
