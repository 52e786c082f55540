package max

import android.app.Notification
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Notification source for voicemail: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager]. The inbox sync sets it when a new unheard message
 * arrives and clears it once the inbox holds none.
 */
class VoicemailNotificationManager : MailboxNotificationManager() {

    /** A new unheard message from [from], in the mailbox with database id [mailboxId]. */
    class NewVoicemail(mailboxNumber: String?, private val mailboxId: Long, private val store: DatabaseAdapter,
                       private val from: String?) : MailboxEntry(mailboxNumber) {
        override fun buildNotification(context: AppContext): Notification {
            AppSettings.channelSetup.checkVoicemailChannel(context, store, mailboxId)
            val text = context.getString(R.string.phone_voicemail_tab_unheard_message_from_contdesc, from)
            return buildNotification(context, text, context.getString(R.string.vm_notifications), text,
                R.drawable.notify_voicemail, false, createLaunchIntent(context, Tab.INBOX, null),
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DESTROY_VM_NOTIFICATION", AppSettings.voicemailChannelId.orEmpty())
        }
    }
}
