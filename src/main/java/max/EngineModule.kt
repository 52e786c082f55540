/*
 * Koin module saying how the engine's helpers are built: single entries give one shared instance
 * per Koin container, while factory entries build a fresh one on every request. Most entries need
 * nothing or only the Android context; a few resolve other definitions by type with get().
 */
package max

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cysadex.database.AppDatabase
import com.cysadex.engine.AppService
import com.cysadex.global.App
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Koin definitions of the engine and its helpers that ServiceModuleDefinition does not define. */
val engineModule = module {
    single { DispatcherProvider() }
    single { NativeCellCaller() }
    single { AppDatabase.getInstance().identityDao() }
    // The running engine's context; only asked for while AppService runs.
    factory<AppContext> { AppService.instance!!.core }
    // Read from whichever AppContext is current at each request, so it fails in the same way when
    // the engine is not running.
    factory { get<AppContext>().queueHolder }
    factory<CallTaskListener> { CallManagerControl(get()) }
    factory<CallStatusService> { MailboxCallStatusService(get()) }
    // Throws when App.settingsStore is still null at the time of the request.
    factory<MessageList> { App.settingsStore!! }
    single { LocalBroadcastManager.getInstance(androidContext()) }
    single<TimeSource> { NanoTimeSource.INSTANCE }
    single { SslPinningViewModel() }
    single { CallStatusRepository() }
    single { NetworkDescriber() }
    single { UrlProvider(androidContext()) }
    single { TermsTextProvider() }
    single { RingtoneIntentFactory(androidContext()) }
    single { RingtonePicker(androidContext()) }
    // A new store on each request, wrapping the shared preferences from AccountTypes.
    factory { PreferenceStore(AccountTypes.getSharedPreferences()) }
    single { AccountCache() }
    single { AccountConfig() }
    single { MailboxStateCache() }
    single { SessionCache() }
    single { ConversationCache(androidContext()) }
    // Its argument is resolved by type from this same container.
    single { CosDatabase(get()) }
    single { VoicemailSetupState() }
    single { PresenceCleaner(androidContext()) }
    single { ChatCleaner(androidContext()) }
    single { SyncStateCleaner() }
    single { MeetingNotifier() }
    single { NotificationHelper() }
    single { AvatarStore() }
    single { AccountLogoutHelper() }
    single { AccountLockHandler(androidContext()) }
    single { CallLogoutManager() }
    single { DeviceCapabilities() }
    factory<ContactLookup> { PhoneContactLookup(ContactLookupResult()) }
    single { SessionViewModel() }
    factory { OverlayRepository() }
    single { CallSupport() }
    single { SettingsErrorTracker(get()) }
    single { MeetingsConfig() }
    viewModel { AboutViewModel() }
    // Logging in is by number and password: there is no single sign-on provider.
    single { AuthConfiguration(null) }
}
