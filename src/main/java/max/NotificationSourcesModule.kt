package max

import org.koin.dsl.module

/** Koin singles for the notification sources (and the advanced calling feature) that ServiceModuleDefinition does not define. */
val notificationSourcesModule = module {
    single { CallNotificationManager() }
    single { MessageNotificationManager() }
    single { ChatNotificationManager() }
    single { VoicemailNotificationManager() }
    single { FileTransferNotifier() }
    single { InviteNotifier() }
    single { AdvancedCallingFeature() }
}
