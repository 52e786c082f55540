package max

/**
 * Notification source for new messages: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager].
 */
class MessageNotificationManager : MailboxNotificationManager()
