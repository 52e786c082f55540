/*
 * Tracks one mailbox notification entry at a time and tells listeners by broadcast when it
 * changes. setMailbox stores an entry in both fields and broadcasts the entry's intent.
 * clearActiveMailbox wipes both fields and broadcasts the old entry's intent, while clearMailboxes
 * wipes them without a broadcast. The nested entry type builds that broadcast intent, and its
 * companion builds the activity intents and notifications shown to the user. Dependencies come
 * from the global Koin context, which must be started before notificationService is first read.
 */
package max

import org.koin.core.context.GlobalContext

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.cysadex.global.frontend.SplashScreenActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

abstract class MailboxNotificationManager : KoinComponent {
    /**
     * setMailbox sets this together with pendingMailbox. Only clearActiveMailbox treats a non-null
     * value as a reason to broadcast.
     */
    @JvmField
    var activeMailbox: MailboxEntry? = null

    @JvmField
    var pendingMailbox: MailboxEntry? = null

    /**
     * Resolved lazily on first access, which happens in setMailbox or clearActiveMailbox.
     */
    val notificationService: BroadcastSender by inject()

    open class MailboxEntry(@JvmField val mailboxNumber: String?) {

        // The mailbox number extra is added only when present, so receivers must handle an intent
        // without it.
        fun createIntent(): Intent {
            val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST")
            val number = mailboxNumber
            if (number != null) {
                intent.putExtra("MailboxNumber", number)
            }
            return intent
        }

        override fun toString(): String {
            return "MailboxSticky.Entry [mailboxNumber=$mailboxNumber]"
        }

        open fun buildNotification(context: AppContext): Notification? {
            throw NullPointerException()
        }

        /** Whether this entry reports a mailbox sync error; only error notices do. */
        open fun hasEasError(): Boolean = false

        companion object : KoinComponent {

            /**
             * The first non-null of tab and tabToFocus picks the target. With neither, the intent
             * starts the app as a launcher tap would, in a new task that is reset if needed.
             */
            fun createLaunchIntent(context: Context, tab: Tab?, tabToFocus: Tab?): Intent {
                val intent: Intent
                if (tab != null) {
                    intent = Intent(context, SplashScreenActivity::class.java)
                    intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST"
                    intent.putExtra("TabId", tab)
                    // A unique category keeps each launch intent distinct
                    intent.addCategory(System.currentTimeMillis().toString())
                    if (tab == Tab.SETTINGS) {
                        get<BrandingUtils>()
                    }
                } else if (tabToFocus != null) {
                    intent = Intent(context, SplashScreenActivity::class.java)
                    intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST"
                    intent.putExtra("TabIdToFocus", tabToFocus)
                } else {
                    intent = Intent(context, SplashScreenActivity::class.java)
                    intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST"
                    intent.addCategory("android.intent.category.LAUNCHER")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                }
                return intent
            }

            fun buildPersistentNotification(
                context: AppContext,
                text: String?,
                title: String,
                ticker: String?,
                icon: Int,
                ongoing: Boolean,
                intent: Intent?,
                deleteAction: String?
            ): Notification {
                MailboxNotificationManager.LOG.info("Raising notification with standard channel (persistent)")
                // Delegates with the channel fixed to persistent_channel and a null delete action,
                // so the notification gets no delete intent.
                return buildNotification(context, text, title, ticker, icon, ongoing, intent, null, "persistent_channel")
            }

            fun buildNotification(
                context: AppContext,
                text: String?,
                title: String,
                ticker: String?,
                icon: Int,
                ongoing: Boolean,
                intent: Intent?,
                deleteAction: String?,
                notificationChannel: String
            ): Notification {
                // A null intent becomes an empty one so the content PendingIntent can still be
                // built.
                val contentIntent = intent ?: Intent()
                MailboxNotificationManager.LOG.logNotification(contentIntent, text, title)
                // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent whose
                // intent matches by action, data, type, component and categories is reused and its
                // extras are replaced. The unique category on tab launches keeps them from
                // overwriting each other.
                val activity = PendingIntent.getActivity(
                    context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val notification = NotificationCompat.Builder(context, notificationChannel)
                    .setContentIntent(activity)
                    .setSmallIcon(icon)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(ongoing)
                    .build()
                if (deleteAction != null) {
                    // FLAG_CANCEL_CURRENT drops any earlier matching pending broadcast, so the
                    // delete intent is created fresh.
                    notification.deleteIntent = PendingIntent.getBroadcast(
                        context, 0, Intent(deleteAction), PendingIntent.FLAG_CANCEL_CURRENT
                    )
                }
                return notification
            }

            override fun getKoin(): Koin {
                return GlobalContext.get()
            }
        }
    }

    @Synchronized
    open fun clearActiveMailbox() {
        // The entry is read under the lock, so the broadcast below describes the entry that was
        // just removed.
        val mailboxEntry = activeMailbox
        if (mailboxEntry != null) {
            activeMailbox = null
            pendingMailbox = null
            // Nothing is sent when no mailbox was active, so repeated clears broadcast at most
            // once.
            notificationService.sendBroadcast(mailboxEntry.createIntent())
        }
    }

    @Synchronized
    open fun clearMailboxes() {
        // Unlike clearActiveMailbox, this sends no broadcast.
        activeMailbox = null
        pendingMailbox = null
    }

    @Synchronized
    fun setMailbox(mailbox: MailboxEntry) {
        activeMailbox = mailbox
        pendingMailbox = mailbox
        // The broadcast is sent even when the same entry is set again.
        notificationService.sendBroadcast(mailbox.createIntent())
    }

    open fun getMailbox(): MailboxEntry? {
        return activeMailbox
    }

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(MailboxNotificationManager::class.java)
    }
}
