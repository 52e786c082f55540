/*
 * Builds and holds the engine's shared services: a database adapter with the stores that wrap it,
 * four named handler threads, a small executor and Koin-resolved controllers. The constructor also
 * registers the SDK initializer, starts SDK initialisation and starts the mailbox manager. Callers
 * reach services through the EngineContext getters, and several getters create their object lazily
 * under this object's monitor, so repeated calls return one instance. ensureSipManager builds a
 * SIP manager only when none exists and ActiveCallId is not -1, and picks a PJSUA-based
 * registration manager or a native-voice manager from the feature gate; destroySipManager tears it
 * down.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;

import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PJSUA;
import com.cysadex.pjsip.PPSData;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.MeetingService;

public final class MeetingSipCore extends AppContext implements KoinComponent, EngineContext {
    /**
     * Tagged with the simple class name, so entries appear under "MeetingSipCore".
     */
    public static final TaggedLogger LOG = new TaggedLogger(MeetingSipCore.class);
    public final AppService appService;
    public final BrandingUtils brandingUtils;
    /**
     * Assigned and registered in the constructor, before the SDK's initialize call.
     */
    public ActionReceiver sdkInitializer;
    public final NotificationController sdkService;
    public ContactsSyncManager sessionHolder;
    public final MessageTableDao contactStore;
    public final ReportRecipientsDao messageStore;
    public final MessageList contactsHolder;
    /**
     * Null until the first getVoipHelper call creates it.
     */
    public CallNotifier voipHelper;
    public final HandlerThread imHandlerThread;
    /**
     * Stays null for as long as ChatMessageStore returns no conversation repository.
     */
    public ImSessionManager imProcessor;
    public final ExecutorService executor;
    public final HandlerThread meetingHandlerThread;
    /**
     * Null unless initMeetingProcessor(true) found both meeting services; cleared and nulled
     * otherwise.
     */
    public MeetingManager meetingProcessor;
    public final CallListStore mailboxHandler;
    public final DatabaseAdapter mailboxDb;
    public final NetworkQualityNotifier speakerManager;
    public final MailboxSettingsManager syncManager;
    public final CosFeatureGate cosInterface;
    public final HandlerThread overlayHandlerThread;
    /**
     * Holds one RtpLogger per LogType. getProcessor fills it on demand and synchronizes on the map
     * itself, because EnumMap has no locking of its own.
     */
    public final Map<RtpLogger.LogType, RtpLogger> processorsByType;
    /**
     * Null before ensureSipManager creates a manager and again after destroySipManager.
     */
    public QualityNotifier sipManager;
    public final HandlerThread sipHandlerThread;
    public final CallListDao mailboxFactory;
    public final MailboxCacheManager pushNotifier;
    public final MailboxManager queueHolder;
    public SdkHelper sdkHelper;
    public RatingNotifier syncProcessor;
    public final CacheUtils cacheUtils;

    @Override 
    public EngineNotification createNotificationState() {
        // Builds a new notification state on each call; nothing is cached.
        return new OngoingNotificationHandler(this);
    }

    @Override 
    public Looper getOverlayLooper() {
        // HandlerThread.getLooper waits for the thread's looper and returns null if the thread is
        // not alive. The constructor starts all four threads, so calls made after construction get
        // a looper.
        Looper looper = overlayHandlerThread.getLooper();
        Intrinsics.checkNotNullExpressionValue(looper, "overlayHandlerThread.looper");
        return looper;
    }

    @Override 
    public PJSUA getPjsua() {
        // While Wi-Fi calling is active no PJSUA is handed out and callers receive null.
        if (cosInterface.isWifiCallingActive()) {
            return null;
        }
        // PJSUA.instance is a process-wide singleton built from the first caller's context.
        // Locking on PJSUA.Companion stops two threads from each creating one.
        synchronized (PJSUA.Companion) {
            Intrinsics.checkNotNullParameter(this, "context");
            if (PJSUA.instance == null) {
                PJSUA.instance = new PJSUA(this);
            }
            PJSUA pjsua = PJSUA.instance;
            Intrinsics.checkNotNull(pjsua);
            return pjsua;
        }
    }

    @Override 
    public synchronized SdkHelper getSdkHelper() {
        // Created on first use. The method is synchronized, so concurrent first calls share one
        // instance.
        if (sdkHelper == null) {
            sdkHelper = new SdkHelper(this);
        }
        SdkHelper sdkHelper2 = sdkHelper;
        Intrinsics.checkNotNull(sdkHelper2);
        return sdkHelper2;
    }

    @Override 
    public ReportRecipientsDao getMessageStore() {
        return messageStore;
    }

    @Override 
    public Looper getSipLooper() {
        Looper looper = sipHandlerThread.getLooper();
        Intrinsics.checkNotNullExpressionValue(looper, "sipHandlerThread.looper");
        return looper;
    }

    @Override 
    public QualityNotifier getSipManager() {
        return sipManager;
    }

    @Override 
    public synchronized CallNotifier getVoipHelper() {
        if (voipHelper == null) {
            voipHelper = new CallNotifier(this);
        }
        CallNotifier callNotifier = voipHelper;

        Intrinsics.checkNotNull(callNotifier);
        return callNotifier;
    }

    @Override 
    public NatConditionHandler createNatConditionHandler() {
        return new NatConditionHandler(this);
    }

    @Override 
    public RegistrationScheduler createRegistrationScheduler() {
        return new RegistrationScheduler(this);
    }

    @Override 
    public Toaster createToaster() {
        return new Toaster(this);
    }

    private RegistrationStats registrationStats;

    @Override
    public synchronized RegistrationStats getRegistrationStats() {
        // Lazily created once and reused, under the same monitor as the other lazy getters.
        if (registrationStats == null) {
            registrationStats = new RegistrationStats(this);
        }
        return registrationStats;
    }

    @Override
    public RtpLogger getProcessor(RtpLogger.LogType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        RtpLogger processor;
        // The first request for a type creates and stores its logger. Later requests, from any
        // thread, get that same instance.
        synchronized (processorsByType) {
            processor = processorsByType.get(type);
            if (processor == null) {
                processor = new RtpLogger(this, type);
                processorsByType.put(type, processor);
            }
        }
        return processor;
    }

    /**
     * Order matters here. mailboxDb is built first because the stores wrap it. mailboxDb,
     * contactStore, cacheUtils and executor must be assigned before the Koin lookups, whose
     * parameter suppliers read them.
     */
    public MeetingSipCore(AppService service, CosFeatureGate cosInterface, BrandingUtils brandingUtils) {
        super(service);
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(cosInterface, "cosInterface");
        Intrinsics.checkNotNullParameter(brandingUtils, "brandingUtils");
        this.appService = service;
        this.cosInterface = cosInterface;
        this.brandingUtils = brandingUtils;
        // Held in a local so every store below wraps the same adapter instance.
        DatabaseAdapter mailboxDb2 = new DatabaseAdapter(this);
        LOG.info("MailboxDBAdapter created");
        mailboxDb = mailboxDb2;
        mailboxHandler = new CallListStore(mailboxDb2);
        contactStore = new MessageTableDao(mailboxDb2);
        messageStore = new ReportRecipientsDao(mailboxDb2);
        // Created here but started only at the end of the constructor, after meeting processor
        // setup.
        queueHolder = new MailboxManager();
        imHandlerThread = new HandlerThread("ImHandlerThread");
        meetingHandlerThread = new HandlerThread("MeetingHandlerThread");
        overlayHandlerThread = new HandlerThread("OverlayHandlerThread");
        sipHandlerThread = new HandlerThread("SipHandlerThread");
        cacheUtils = new CacheUtils();
        syncManager = new MailboxSettingsManager(this, queueHolder, mailboxDb2);
        mailboxFactory = new CallLogManager(this);
        speakerManager = new NetworkQualityNotifier(this);
        contactsHolder = new MessageStore(this);
        sessionHolder = new ContactsSyncManager(this);
        // With zero core threads and an unbounded queue, tasks wait in the queue and run on a
        // single worker. That worker exits after 60 idle seconds.
        executor = new ThreadPoolExecutor(0, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
        processorsByType = new EnumMap<>(RtpLogger.LogType.class);

        // Resolved from the Koin root scope. SdkDependenciesFactory(1) passes only this, while
        // index 0 also passes mailboxDb, contactStore, cacheUtils and executor.
        sdkService = (NotificationController) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotificationController.class), null, new SdkDependenciesFactory(1, this));
        pushNotifier = (MailboxCacheManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MailboxCacheManager.class), null, new SdkDependenciesFactory(0, this));
        // The threads start only after the Koin lookups. From here on, the looper getters can
        // return a looper.
        imHandlerThread.start();
        meetingHandlerThread.start();
        sipHandlerThread.start();
        overlayHandlerThread.start();
        SdkInitializer sdkInitializer2 = new SdkInitializer(this, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.ZOOM_SDK_INIT");

        sdkInitializer = sdkInitializer2;
        sdkInitializer2.register(this);
        // SDK initialisation begins here. The false call below then only logs and leaves
        // meetingProcessor null; a processor is built only by a later call with true.
        ZoomSdkManager.getInstance().initialize(this);
        initMeetingProcessor(false);
        queueHolder.start(this);
    }

    @Override 
    public ThreadParamsHolder createParamsHolder(ThreadParameters threadParameters) {
        Intrinsics.checkNotNullParameter(threadParameters, "parameters");
        return new ThreadParamsHolder(threadParameters);
    }

    /**
     * Both the false branch and the missing-service branch clear any existing processor's meetings
     * before dropping it. So a processor is only ever replaced by null, never by a new one while
     * the old one holds meetings.
     */
    public final void initMeetingProcessor(boolean isSDKInitialised) {
        if (isSDKInitialised) {
            // -1 is the case logged as "not logged in". Any other value triggers a token login
            // before the services are read.
            if (ActiveCallId.get() != -1) {
                ZoomSdkManager.getInstance().loginWithToken(this);
            } else {
                LOG.info("User is not logged in, do not login to MeetingSdk");
            }
            MeetingService meetingService = ZoomSdkManager.getInstance().zoomSdkWrapper.zoomSdk.getMeetingService();
            InMeetingService inMeetingService = ZoomSdkManager.getInstance().zoomSdkWrapper.getInMeetingService();
            // If either meeting service is missing, no processor can work, so any existing one is
            // cleared and discarded.
            if (meetingService == null || inMeetingService == null) {
                LOG.error("No meeting service on MeetingSdk");
                MeetingManager meetingProcessor2 = meetingProcessor;
                if (meetingProcessor2 != null) {
                    meetingProcessor2.clearMeetings();
                }
                meetingProcessor = null;
            } else {
                // Built once: a later initialisation (after a login) keeps its meetings.
                if (meetingProcessor == null) {
                    meetingProcessor = new MeetingManager(this, meetingService, inMeetingService, queueHolder);
                }
                LOG.info("Created meeting processor: " + meetingProcessor);
            }
        } else {
            LOG.info("SDK not initialised, do not create meeting processor");
            MeetingManager meetingProcessor3 = meetingProcessor;
            if (meetingProcessor3 != null) {
                meetingProcessor3.clearMeetings();
            }
            meetingProcessor = null;
        }
    }

    @Override 
    public QualityNotifier ensureSipManager() {
        // An existing manager is returned unchanged, so repeated calls do not rebuild it.
        if (sipManager != null) {
            LOG.info("Not creating a new SipManager as already have one or not logged and we're not allowed to create before login");
            return sipManager;
        } else if (ActiveCallId.get() == -1) {
            Objects.requireNonNull(brandingUtils);
            LOG.info("Not creating a new SipManager as already have one or not logged and we're not allowed to create before login");
            return sipManager;
        } else {
            // The PJSUA path needs native voice off and VoIP calling on. Every other combination,
            // including VoIP calling disabled, builds the native-voice manager.
            if (!cosInterface.isNativeVoiceActive() && cosInterface.isVoipCallingEnabled()) {
                LOG.info("Create PJSipManager");
                Looper looper = sipHandlerThread.getLooper();
                Intrinsics.checkNotNullExpressionValue(looper, "sipHandlerThread.looper");
                // A single Handler on the SIP thread is shared by both parameter suppliers, so
                // VoipCallTracker and SipRegistrationManager post to the same looper.
                Handler handler = new Handler(looper);
                // Two Koin lookups follow, each with its own parameter supplier, both carrying
                // this core and the shared Handler.
                VoipCallTracker callManager2 = (VoipCallTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(VoipCallTracker.class), null, new SipManagerFactory(0, this, handler));
                SipRegistrationManager registrationManager = (SipRegistrationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SipRegistrationManager.class), null, new SipManagerFactory(1, this, handler));

                // Published to sipManager before the setup below, so getters such as
                // getCallTracker and getAudioRouteManager already see this manager while it is
                // still being configured.
                sipManager = registrationManager;
                Objects.requireNonNull(registrationManager);
                Intrinsics.checkNotNullParameter(callManager2, "callManager");
                // The call tracker is attached by field assignment rather than through Koin
                // parameters.
                registrationManager.callManager = callManager2;
                SipRegistrationManager.Companion.getLOG().error("Service Started");
                // The NAT tracker comes from this context's factory, so each manager gets a fresh
                // NatConditionHandler.
                registrationManager.setNatTracker(registrationManager.context.createNatConditionHandler());

                // Resolved from the root scope with no parameters; getAudioRouteManager later
                // reads it through the manager.
                registrationManager.audioRouter = (AudioRouteManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AudioRouteManager.class), null, null);

                registrationManager.telephonyManager.listen(registrationManager.phoneStateListener, 32);
                Context context = registrationManager.context;
                PowerManager pm = (PowerManager) context.getSystemService(PowerManager.class);
                Intrinsics.checkNotNull(pm);
                PowerManager powerManager = (PowerManager) pm;

                // The wake lock is created and stored here but not acquired.
                PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(1, SipRegistrationManager.Companion.getTAG());
                Intrinsics.checkNotNullExpressionValue(newWakeLock, "pm.newWakeLock(PowerMana\u2026r.PARTIAL_WAKE_LOCK, TAG)");
                registrationManager.setPartialWakeLock(newWakeLock);



                Context applicationContext = registrationManager.context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                Object systemService2 = applicationContext.getSystemService(WifiManager.class);
                Intrinsics.checkNotNull(systemService2);
                WifiManager wifiManager = (WifiManager) systemService2;



                // The first Wi-Fi lock is acquired at once. The high-performance lock below is
                // only created and stored.
                android.net.wifi.WifiManager.WifiLock myLock = wifiManager.createWifiLock(1, SipRegistrationManager.Companion.getTAG());
                myLock.acquire();
                Intrinsics.checkNotNullExpressionValue(myLock, "wm.createWifiLock(WifiMa\u2026 TAG).apply { acquire() }");
                registrationManager.setWifiLock(myLock);
                android.net.wifi.WifiManager.WifiLock myLockHighPerf = wifiManager.createWifiLock(3, SipRegistrationManager.Companion.getTAG());
                Intrinsics.checkNotNullExpressionValue(myLockHighPerf, "wm.createWifiLock(WIFI_MODE_FULL_HIGH_PERF, TAG)");
                registrationManager.setWifiLockHighPerf(myLockHighPerf);

                registrationManager.context.getVoipHelper().cancelNotifications();
                // The scheduler is installed before the connectivity check and any PPS refresh is
                // scheduled.
                registrationManager.setRegistrationTimer(registrationManager.context.createRegistrationScheduler());
                registrationManager.checkConnectivityChange();
                PpsDataStore pps = registrationManager.getConfig();

                // Registration starts as FAILED when the stored PPS state records a failure,
                // otherwise as INACTIVE.
                registrationManager.registrationState = pps.isPpsFailed() ? NotificationState.FAILED : NotificationState.INACTIVE;
                String account = registrationManager.getConfig().getUsername();

                // PPS work happens only when a CP account exists. Missing data is requested.
                // Present data is applied first, then PJSUA is configured, then the next refresh is
                // scheduled.
                if (account != null) {
                    PPSData ppsData = registrationManager.getConfig().getPpsData();
                    if (ppsData == null) {
                        SipRegistrationManager.Companion.getLOG().info("Have CP information but no PPS data - get some");
                        registrationManager.getPPSConfig(null);
                    } else {
                        registrationManager.applyPpsSettings();
                        PJSUA sip = registrationManager.getPjsua();
                        if (sip != null) {
                           sip.configure();
                        }
                        registrationManager.scheduleRefresh(ppsData);
                    }
                }

                // Binds AppService through the manager's serviceConnection and stores
                // bindService's boolean result as serviceBound.
                Intent intent = new Intent(registrationManager.context, AppService.class);
                registrationManager.setServiceBound(registrationManager.context.bindService(intent, registrationManager.serviceConnection, 1));

            } else {
                LOG.info("Create NativeVoiceSipManager");
                // Local supplier that passes this core as the only Koin parameter for
                // NativeVoiceSipManager.
                final class NativeVoiceParameters extends Lambda<DefinitionParameters> implements Function0<DefinitionParameters> {
                    @Override
                    public DefinitionParameters invoke() {
                        return DefinitionParametersKt.parametersOf(MeetingSipCore.this);
                    }

                    public NativeVoiceParameters() {
                        super(0);
                    }
                }
                NativeVoiceParameters parameters = new NativeVoiceParameters();
                sipManager = (QualityNotifier) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NativeVoiceSipManager.class), null, parameters);
            }


        }
        // Null only in the no-login case with no existing manager; every creating branch has
        // assigned sipManager by now.
        return sipManager;
    }

    @Override 
    public MailboxSyncThread createSyncThread(Mailbox mailbox, String pat, WorkRequestManager workRequestManager, String nameModifier, boolean skipFirstWait, long waitTime) {
        Intrinsics.checkNotNullParameter(mailbox, "mailbox");
        Intrinsics.checkNotNullParameter(pat, "pat");
        Intrinsics.checkNotNullParameter(workRequestManager, "workRequestManager");
        Intrinsics.checkNotNullParameter(nameModifier, "nameModifier");
        MailboxSyncThread mailboxSyncThread = new MailboxSyncThread(this, mailbox, pat, workRequestManager, nameModifier, skipFirstWait, waitTime);
        LOG.info("Created " + nameModifier + " MailboxSyncThread " + mailboxSyncThread.getId() + " for " + mailbox);
        return mailboxSyncThread;
    }

    @Override 
    public long currentTimeMillis() {
        return System.currentTimeMillis() ;
    }

    @Override 
    public void destroySipManager() {
        LOG.info("Destroy SipManager");
        QualityNotifier manager = sipManager;
        if (manager != null) {
            manager.onDestroy();
        }
        sipManager = null;
    }

    @Override 
    public AccountInterface getAccountInterface() {
        // Returns the same syncManager object that getMailboxState returns.
        return syncManager;
    }

    @Override 
    public IntentHelper createIntentHelper() {
        return new IntentHelper(this);
    }

    @Override 
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    @Override
    public CallListStore getCallListStore() {
        return mailboxHandler;
    }

    /**
     * Created eagerly with the core. audioControl below is created lazily instead.
     */
    private final CallStateMonitor callStateMonitor = new CallStateMonitor();
    private AudioControl audioControl;

    @Override
    public CallStateMonitor getCallStateMonitor() {
        return callStateMonitor;
    }

    @Override
    public synchronized AudioControl getAudioControl() {
        if (audioControl == null) {
            audioControl = new AudioControl();
        }
        return audioControl;
    }

    @Override 
    public synchronized AudioRouteManager getAudioRouteManager() {
        // Null whenever no SIP manager exists, and so is the Bluetooth receiver derived from it.
        QualityNotifier manager = sipManager;
        return manager != null ? manager.getAudioRouter() : null;
    }

    @Override 
    public synchronized BluetoothRouteReceiver getBluetoothRouteReceiver() {
        AudioRouteManager audioRouteManager = getAudioRouteManager();
        return audioRouteManager != null ? audioRouteManager.bluetoothReceiver : null;
    }

    @Override 
    public synchronized CallTracker getCallTracker() {
        QualityNotifier manager = sipManager;
        // Like the audio router, the call tracker is reached only through the current SIP manager
        // and is null without one.
        return manager != null ? manager.getCallManager() : null;
    }

    @Override 
    public NetworkQualityNotifier getNetworkQualityNotifier() {
        return speakerManager;
    }

    @Override 
    public DatabaseAdapter getDatabaseAdapter() {
        return mailboxDb;
    }

    @Override 
    public synchronized ImSessionManager getImProcessor() {
        // While no conversation repository exists, each call logs "Create IMProcessor" again and
        // returns null, retrying on the next call.
        if (imProcessor == null) {
            LOG.info("Create IMProcessor");
            ConversationRepository repo = ChatMessageStore.getConversationRepository();
            if (repo != null) {
                imProcessor = new ImSessionManager(this, repo);
            }
        }
        return imProcessor;
    }

    @Override 
    public MailboxCacheManager getMailboxCacheManager() {
        return pushNotifier;
    }

    @Override 
    public CallListDao getFavouriteDao() {
        return mailboxFactory;
    }

    @Override
    public MailboxSettingsManager getMailboxState() {
        return syncManager;
    }

    @Override
    public MailboxManager getMailboxMonitor() {
        return queueHolder;
    }

    @Override 
    public MailboxManager getQueueHolder() {
        return queueHolder;
    }

    @Override 
    public Looper getMeetingLooper() {
        Looper looper = meetingHandlerThread.getLooper();
        Intrinsics.checkNotNullExpressionValue(looper, "meetingHandlerThread.looper");
        return looper;
    }

    @Override 
    public MeetingManager getMeetingProcessor() {
        return meetingProcessor;
    }

    @Override 
    public MessageList getContactsHolder() {
        return contactsHolder;
    }

    @Override 
    public MessageTableDao getContactStore() {
        return contactStore;
    }

    @Override 
    public EngineNotification createSecondaryNotificationState() {
        // A new secondary state is built per call, as with the tertiary state below.
        return new SecondaryNotificationState(this);
    }

    @Override 
    public EngineNotification createTertiaryNotificationState() {
        return new TertiaryNotificationState(this);
    }

    @Override 
    public WorkRequestManager createMailboxSync(Mailbox mailbox, String pat) {
        Intrinsics.checkNotNullParameter(mailbox, "mailbox");
        Intrinsics.checkNotNullParameter(pat, "pat");
        return new WorkRequestManager(this, mailbox, pat);
    }

    @Override 
    public synchronized RatingNotifier getSyncProcessor() {
        if (syncProcessor == null) {
            // Built once, from a KoinContextHolder around this core and a RatingRepository
            // resolved from the root scope with no parameters.
            syncProcessor = new RatingNotifier(new KoinContextHolder(this), (RatingRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RatingRepository.class), null, null));
        }
        RatingNotifier syncProcessor2 = syncProcessor;
        Intrinsics.checkNotNull(syncProcessor2);
        return syncProcessor2;
    }

    @Override 
    public NotificationController getSdkService() {
        return sdkService;
    }

    @Override
    public BroadcastSender getAppBroadcaster() {
        // Delegates to BroadcastSender.getInstance with this context on every call.
        return BroadcastSender.getInstance(this);
    }


}
