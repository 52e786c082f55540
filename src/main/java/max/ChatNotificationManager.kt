package max

/**
 * Notification source for chats: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager].
 */
class ChatNotificationManager : MailboxNotificationManager()
