package max

/**
 * Account configuration looked up from Koin (CallSession, InAudioCallActivity, CallSettings,
 * MailboxSyncThread). Its callers use no instance members.
 */
class AccountConfig
