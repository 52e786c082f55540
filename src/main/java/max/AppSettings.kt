package max

import android.os.Build

/**
 * Notification channel settings: whether the platform has notification channels, and the ids of
 * the channels whose id is generated (see NotificationChannelManager).
 */
object AppSettings {
    @JvmField
    val LOG = TaggedLogger(AppSettings::class.java)

    /** Creates and checks the channels. */
    @JvmField
    val channelSetup: ChannelSetup = NotificationChannelManager()

    @JvmField
    var voicemailChannelId: String? = null

    @JvmField
    var imChannelId: String? = null

    @JvmField
    var incomingCallChannelId: String? = null

    @JvmField
    var waitingCallChannelId: String? = null

    /** True where the platform has notification channels (Android 8.0, API 26, and later). */
    fun isEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
