package max

import com.cysadex.global.App

/**
 * Account configuration looked up from Koin (CallSession, InAudioCallActivity, CallSettings,
 * MailboxSyncThread).
 */
class AccountConfig {

    /** The mailbox's message store, held by the engine context. */
    fun messageStore(): MessageTableDao = App.contactProvider.getContactStore()
}
