package max

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** Koin singles of the chat (XMPP) session that ServiceModuleDefinition does not define. */
val imSessionModule = module {
    single { OnlineBuddyDirectory(androidContext()) }
    single { ContactsDataSource(androidContext()) }
}
