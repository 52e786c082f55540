package max

/**
 * The app context a mailbox sync thread is built with: it gives the thread the account state
 * (the settings manager) and the manager that watches the mailboxes.
 */
interface EngineContext {
    val mailboxState: MailboxSettingsManager
    val mailboxMonitor: MailboxManager
}
