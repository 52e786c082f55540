package max;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.cysadex.pjsip.PJSUA;

/**
 * The engine service's context: a Context (it wraps the service) that also hands out the
 * engine's stores, threads' loopers, SIP/IM/meeting processors and helpers. MeetingSipCore is the
 * implementation.
 */
public abstract class AppContext extends ContextWrapper {
    public AppContext(Context base) {
        super(base);
    }

    public abstract EngineNotification createNotificationState();

    public abstract Looper getOverlayLooper();

    /** The process-wide SIP engine, or null while Wi-Fi calling is active. */
    public abstract PJSUA getPjsua();

    public abstract SdkHelper getSdkHelper();

    public abstract ReportRecipientsDao getMessageStore();

    public abstract Looper getSipLooper();

    /** The current SIP manager; null until ensureSipManager has made one. */
    public abstract QualityNotifier getSipManager();

    public abstract CallNotifier getVoipHelper();

    public abstract NatConditionHandler createNatConditionHandler();

    public abstract RegistrationScheduler createRegistrationScheduler();

    public abstract Toaster createToaster();

    /** One per context, made on first request. */
    public abstract RegistrationStats getRegistrationStats();

    public abstract ThreadParamsHolder createParamsHolder(ThreadParameters threadParameters);

    /** Makes the SIP manager for the account (PJSIP or native voice) if there is none and a user is logged in. */
    public abstract QualityNotifier ensureSipManager();

    public abstract MailboxSyncThread createSyncThread(Mailbox mailbox, String pat, WorkRequestManager workRequestManager, String nameModifier, boolean skipFirstWait, long waitTime);

    /** Wall-clock time, in milliseconds. */
    public abstract long currentTimeMillis();

    public abstract void destroySipManager();

    public abstract AccountInterface getAccountInterface();

    public abstract IntentHelper createIntentHelper();

    public abstract CallListStore getCallListStore();

    /** Follows the state of all SIP calls: connects, disconnects, hold and caller detail changes. */
    public abstract CallStateMonitor getCallStateMonitor();

    /** Tells call code whether the audio belongs to a meeting. */
    public abstract AudioControl getAudioControl();

    /** Null while there is no SIP manager. */
    public abstract AudioRouteManager getAudioRouteManager();

    /** Null while there is no SIP manager. */
    public abstract BluetoothRouteReceiver getBluetoothRouteReceiver();

    /** Null while there is no SIP manager. */
    public abstract CallTracker getCallTracker();

    public abstract NetworkQualityNotifier getNetworkQualityNotifier();

    public abstract DatabaseAdapter getDatabaseAdapter();

    /** Made on first use; null while the conversation store is not available. */
    public abstract ImSessionManager getImProcessor();

    public abstract MailboxCacheManager getMailboxCacheManager();

    public abstract CallListDao getFavouriteDao();

    public abstract MailboxManager getQueueHolder();

    /** Where call jumps are made: the mailbox manager, which hands out the jump client. */
    public MailboxManager getJumpServices() {
        return getQueueHolder();
    }

    public abstract Looper getMeetingLooper();

    /** Null until the meeting SDK is initialised. */
    public abstract MeetingManager getMeetingProcessor();

    public abstract MessageList getContactsHolder();

    public abstract MessageTableDao getContactStore();

    public abstract EngineNotification createSecondaryNotificationState();

    public abstract EngineNotification createTertiaryNotificationState();

    public abstract WorkRequestManager createMailboxSync(Mailbox mailbox, String pat);

    public abstract RatingNotifier getSyncProcessor();

    public abstract NotificationController getSdkService();

    /** One RtpLogger per log type, made on first request. */
    public abstract RtpLogger getProcessor(RtpLogger.LogType type);

    /** Sends the engine's broadcasts (SIP registration, call and media state). */
    public abstract BroadcastSender getAppBroadcaster();

    /**
     * The running geolocation manager, or null when there is none. The app declares no location
     * permission and has no location source, so none is ever started.
     */
    public Lifecycle startGeolocationIfNeeded() {
        return null;
    }

    /** The account's session settings (class of service), reset when a new-mailbox login fails. */
    public AccountSettings getSessionState() {
        return org.koin.java.KoinJavaComponent.get(AccountSettings.class);
    }
}
