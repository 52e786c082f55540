package max

/**
 * Notification source for calls: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager].
 */
class CallNotificationManager : MailboxNotificationManager()
