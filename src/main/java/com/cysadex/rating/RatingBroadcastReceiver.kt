/*
 * Handles the action broadcasts from the rating notification. Every broadcast first cancels
 * notification 401 through the FeedbackTracker. "no" tells the AppService's rating notifier that
 * the notification was interacted with. "never_again" sets preventRatingNotifications in the
 * rating repository and then broadcasts the rating-icon dismissal action. Any other or missing
 * action only cancels the notification.
 */
package com.cysadex.rating

import org.koin.core.parameter.parametersOf

import org.koin.core.context.GlobalContext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cysadex.engine.AppService
import max.FeedbackTracker
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import max.RatingNotifier
import max.ServiceBinderInterface
import max.TaggedLogger

class RatingBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Koin lookups resolve against the global application container.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra("notification action")
        // Passes the receiver's context as the FeedbackTracker's construction parameter.
        GlobalContext.get().get<FeedbackTracker>(null) { parametersOf(context) }
            .cancel(401)

        when (action) {
            "no" -> {
                val appServiceIntent = Intent(context, AppService::class.java)
                // peekService never starts the service; it returns null unless AppService is
                // already bound, and then the notifier call is skipped.
                val baseAppService = peekService(context, appServiceIntent)
                baseAppService?.let { (baseAppService as ServiceBinderInterface).getRatingNotifier().onNotificationInteracted() }
            }
            "never_again" -> { // User has selected 'Don't Ask Again'
                LOG.info("Stop request")
                val appServiceIntent = Intent(context, AppService::class.java)
                val baseAppService = peekService(context, appServiceIntent)
                baseAppService?.let {
                    val ratingNotifier = (baseAppService as ServiceBinderInterface).getRatingNotifier()
                    RatingNotifier.LOG.info("User has requested no more feedback requests - don't Ask Again")
                    ratingNotifier.ratingRepository.putBoolean("preventRatingNotifications", true)
                }

                // The dismissal broadcast goes out even when the service is not running.
                val ratingIntent = Intent()
                ratingIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.rating.RATING_ICON_DISMISSAL"
                context.sendBroadcast(ratingIntent)
            }
        }
    }

    companion object {
        private val LOG = TaggedLogger(RatingBroadcastReceiver::class.java)
    }
}
