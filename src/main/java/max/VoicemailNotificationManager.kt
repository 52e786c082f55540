package max

/**
 * Notification source for voicemail: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager].
 */
class VoicemailNotificationManager : MailboxNotificationManager()
