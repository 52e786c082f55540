package max

import org.koin.android.ext.koin.androidContext
import org.jivesoftware.smack.ConnectionConfiguration
import org.koin.dsl.module

/** Koin singles of the chat (XMPP) session that ServiceModuleDefinition does not define. */
val imSessionModule = module {
    single { OnlineBuddyDirectory(androidContext()) }
    single { ContactsDataSource(androidContext()) }
    single { ContactManager() }
    factory { (session: ImSessionManager) -> RosterManager(session.appContext, session.notifier, get(), get()) }
    factory<ConnectionConfiguration> { (domain: String, timeoutMs: Int) -> ConnectionConfig(domain, timeoutMs) }
}
