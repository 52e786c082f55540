/*
 * Checks once a day at 9 AM how close the password is to expiry and shows or clears a reminder
 * notification. scheduleDailyCheck works out the delay to the next 9 AM and enqueues a one-time
 * request under a unique name. When that request runs, doWork reads the expiry state from the
 * checker held in expiryNotifier and then calls scheduleDailyCheck again. This chain of one-time
 * requests does the job of a periodic one, and it goes on only because each run reschedules before
 * it returns.
 */
package com.cysadex.login.expiration

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App
import com.cysadex.main.frontend.MainActivity
import com.cysadex.settings.frontend.SettingsActivity
import java.util.Calendar
import java.util.concurrent.TimeUnit
import max.PasswordExpiryChecker
import max.PasswordExpiryNotifier
import max.TaggedLogger

/**
 * Worker that runs daily at 9:00am to check whether the password is about to expire and show a notification.
 */
class PasswordExpirationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val expiryNotifier = PasswordExpiryChecker(context)

    companion object {
        val log = TaggedLogger(PasswordExpirationWorker::class.java)

        @JvmStatic
        fun scheduleDailyCheck() {
            log.info("Password expiration check scheduled for 9 AM")
            val pcf = OneTimeWorkRequest.Builder(PasswordExpirationWorker::class.java)
            val current = System.currentTimeMillis()
            val cal: Calendar = Calendar.getInstance()
            /* Set Calendar time to current to be safe about ticking over at exactly the wrong moment */
            cal.setTimeInMillis(current)
            // The hour is read before the fields are zeroed, so it reflects the current time, and
            // any time from 9:00:00 on counts as past 9 AM.
            val hour_of_day = cal.get(Calendar.HOUR_OF_DAY)
            /* Set time to exactly midnight. */
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            // Example: at 14:30 the calendar goes to midnight today and 33 hours are added, giving
            // 9:00 tomorrow and a delay of 18.5 hours. At 07:15, adding 9 hours gives 9:00 today
            // and a delay of 1 hour 45 minutes.
            if (hour_of_day >= 9)
                /* Already past 9am, so run at 9am tomorrow (midnight plus 33 hours). */
                cal.add(Calendar.HOUR_OF_DAY, 33)
            else
                /* Run at 9am on the same day. */
                cal.add(Calendar.HOUR_OF_DAY, 9)

            var initialDelayMs = cal.getTimeInMillis() - current
            pcf.setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
            val daily = pcf.build()
            val workManager = WorkManager.getInstance(App.get())
            // REPLACE puts this request in place of a pending one with the same name, so repeated
            // calls leave a single scheduled check.
            workManager.enqueueUniqueWork("WORK_PASSWORD_EXPIRY", ExistingWorkPolicy.REPLACE, daily)
        }
    }

    /**
     * Shows or clears the password expiry notification, then schedules the next check.
     *
     * @return Result.success always.
     */
    override fun doWork(): Result {
        PasswordExpiryChecker.LOG.info("Should show password expires notification? ${expiryNotifier.expired}")
        // When the checker reports expired, neither branch runs and only the rescheduling happens.
        if (!expiryNotifier.expired) {

            var daysTillExpiry = expiryNotifier.daysLeft
            // Five days or fewer shows the reminder, and more than five clears any reminder still
            // showing.
            if (daysTillExpiry <= 5) {
                val notifier = expiryNotifier.notification
                val mainIntent = Intent()
                mainIntent.setClass(notifier.context, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                val changePasswordIntent = Intent()
                changePasswordIntent.setClass(notifier.context, SettingsActivity::class.java)
                changePasswordIntent.putExtra("ChangePassword", true)
                changePasswordIntent.addCategory("CATEGORY_CHANGE_PASSWORD")
                changePasswordIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                val builder = notifier.buildPasswordExpiredNotification(mainIntent, changePasswordIntent)
                // Example: with 3 days left, the plural title is chosen with 3 as both the
                // quantity and the format argument. With 0 or fewer, the fixed expires-today title
                // is used.
                val title: String = if (daysTillExpiry > 0) {
                    notifier.context.resources
                            .getQuantityString(R.plurals.password_will_expire_notify_title, daysTillExpiry, daysTillExpiry)
                } else {
                    notifier.context.resources.getString(R.string.password_will_expire_today_notify_title)
                }
                builder.setContentTitle(title)
                builder.setContentText(notifier.context.getString(R.string.password_will_expire_notify_body))
                val notification: Notification = builder.build()
                PasswordExpiryNotifier.logger.info("Show password will expire notification $changePasswordIntent")
                // The fixed id means each day's notify replaces the previous reminder instead of
                // adding another.
                notifier.notificationManager.notify(12124, notification)
            } else {
                /* Clear the password expiry notification */
                expiryNotifier.notification.clearPasswordNotification()
            }
        }
        // Reached on every path, including the expired one, so this method always queues the next
        // check.
        scheduleDailyCheck()
        return Result.success()
    }
}
