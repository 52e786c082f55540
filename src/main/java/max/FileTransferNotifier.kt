package max

/**
 * Notification source for file transfers: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager].
 */
class FileTransferNotifier : MailboxNotificationManager()
