/*
 * Sends a mailbox profile (default, do-not-disturb or forward) by storing it as the pending entry
 * and passing it to the inherited setMailbox. The Pending entry then builds the status
 * notification. When profile changes are being handled, it maps the profile to a status string and
 * icon and builds a persistent notification; otherwise it yields null.
 */
package max

import org.koin.core.context.GlobalContext

import org.koin.core.component.KoinComponent

import android.app.Notification
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class MailboxProfileSender : MailboxNotificationManager(), KoinComponent
{
    enum class Profile
    {
        DEFAULT,
        DND,
        FORWARD;

        companion object
    }

    var pending: Pending? = null

    // Locking on the instance keeps the write of pending and the setMailbox call together, so
    // concurrent senders cannot interleave them.
    @Synchronized
    fun sendProfile(mailboxNumber: String, profile: Profile)
    {
        val description = "send $profile for mailboxNumber $mailboxNumber"
        pending = Pending(mailboxNumber, profile)
        setMailbox(pending!!)
    }

    companion object
    {
        val logger = TaggedLogger(MailboxProfileSender::class.java)
    }

    class Pending(mailboxNumber: String, val profile: Profile) : MailboxEntry(mailboxNumber)
    {
        override
        fun buildNotification(context: AppContext): Notification?
        {
            var notification: Notification? = null

            var statusTextId: Int
            var imageId: Int

            // && binds tighter than ||, so this means Wi-Fi calling is active, or registration is
            // required with an active call id other than -1; e.g. Wi-Fi off, registration required
            // and id -1 gives false.
            val isHandlingProfileChanges: Boolean =
                GlobalContext.get().get<CosFeatureGate>().isWifiCallingActive() ||
                GlobalContext.get().get<CosFeatureGate>().isRegistrationRequired() &&
                ActiveCallId.get() != -1L

            if (isHandlingProfileChanges)
            {
                when (profile)
                {
                    MailboxProfileSender.Profile.DEFAULT -> {
                        statusTextId = R.string.call_manager_profile_available
                        val activeState =
                            NotificationState.ACTIVE
                        imageId = R.drawable.notify_icon_online_network_ok
                    }
                    MailboxProfileSender.Profile.DND -> {
                        statusTextId = R.string.call_manager_profile_dnd
                        imageId = R.drawable.notify_icon_dnd
                    }
                    MailboxProfileSender.Profile.FORWARD -> {
                        statusTextId = R.string.ecm_profile_forward
                        imageId = R.drawable.notify_icon_forward
                    }
                    else -> {
                        // Unreachable: all profiles are handled above
                        throw NoWhenBranchMatchedException()
                    }
                }

                // The title always comes from the ACTIVE state whatever the profile; only the
                // status text and icon vary.
                notification = buildPersistentNotification(
                    context,
                    context.getString(R.string.notification_call_manager_status,
                        context.getString(statusTextId)),
                    NotificationState.ACTIVE.getTitle(context),
                    null,
                    imageId,
                    true,
                    createLaunchIntent(context, null, null),
                    null)
            }

            // Null when profile changes are not being handled.
            return notification
        }
    }
}
