package max

/**
 * Notification source for invitations: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager].
 */
class InviteNotifier : MailboxNotificationManager()
