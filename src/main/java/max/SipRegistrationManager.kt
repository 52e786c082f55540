/*
 * Keeps a SIP registration alive and steers VoIP calls in response to service intents, telephony
 * callbacks and network changes, passing the work to a VoipCallTracker (callManager) and to the
 * PJSUA stack. Most handle methods read intent extras, look up the call and change its hold, mute
 * or answer state. Registration moves through register, handleRegState and
 * processConnectivityChange, and every state change goes through setRegistrationState, which
 * notifies the listeners. checkConnectivityChange compares the current network with fields kept
 * from the last check (network info, BSSID, local addresses, connected flag), and its result
 * decides whether PJSIP is reconfigured and registered again. The lateinit locks, natTracker and
 * registrationTimer must be assigned before any handler runs, and onDestroy undoes what init and
 * the calls set up.
 */
package max

import org.koin.core.Koin

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import android.os.PowerManager
import android.os.ResultReceiver
import android.telephony.PhoneNumberUtils
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.cysadex.call.frontend.InAudioCallActivity
import com.cysadex.call.frontend.MakeCallActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.pjsip.PJSUA
import com.cysadex.pjsip.PjsTonegen
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Date
import java.util.Objects
import java.util.Timer
import java.util.TimerTask

/**
 * Extends PPSConfigManager, whose config, context, getPPSConfig, cancelRetryAlarm and
 * validityPeriodMs are used throughout. The constructor's handler runs the delayed cell-call hold
 * task, and onDestroy clears all of its callbacks and messages.
 */
class SipRegistrationManager(context: AppContext, private val handler: Handler) : PPSConfigManager(context), QualityNotifier {

    /**
     * LOG is shared: StaminaModeReceiver writes its lines through SipRegistrationManager.LOG, so
     * renaming or moving it affects that class too.
     */
    companion object {

        /**
         * Logger to write to log file.
         */
        val LOG = TaggedLogger(SipRegistrationManager::class.java)
        val TAG: String = SipRegistrationManager::class.java.name
    }

    /**
     * Both lazies pass this as the KoinComponent, and their values are resolved on first read
     * only. SYNCHRONIZED makes concurrent first reads resolve once. lazyCallSettings feeds
     * isVoipCapable, and lazyNetworkDescriber feeds the connectivity log line.
     */
    private val lazyCallSettings = lazy(LazyThreadSafetyMode.SYNCHRONIZED, LazyCallSettingsProvider(this))
    private val lazyNetworkDescriber = lazy(LazyThreadSafetyMode.SYNCHRONIZED, LazyNetworkDescriber(this))

    private val listeners = ArrayList<RegistrationListener>()

    /**
     * The !! makes construction throw if the system service is unavailable. It is used for the
     * cell-call state checks in incoming and outgoing call handling, and to stop
     * phoneStateListener in onDestroy.
     */
    @JvmField val telephonyManager: TelephonyManager =
            ContextCompat.getSystemService(context.applicationContext, TelephonyManager::class.java)!!

    /**
     * Collects event-log lines and register and unregister results. Its registeredReported flag
     * makes the registered analytic fire once per run of successes, and a connectivity change or
     * failure resets it.
     */
    private val registrationStats = context.getRegistrationStats()
    /**
     * Used by makeCall2 for the templated error toasts shown when no network is available or when
     * the service is not registered.
     */
    private val toaster = context.createToaster()

    // Snapshot of the network details at the last connectivity change, reported to analytics
    private var previousNetworkDetails: ParamsMap? = createNetworkSnapshot()

    /**
     * Set only by onServiceConnected. isBindingActive reports false until then.
     * onServiceDisconnected leaves the old binder in place, so afterwards only isBinderAlive tells
     * whether it is usable.
     */
    private var serviceApi: ServiceBinderInterface? = null

    /**
     * Read only in onDestroy, which unbinds serviceConnection when this is true. Whatever code
     * binds the connection has to set it for the unbind to happen.
     */
    var serviceBound = false

    /**
     * The cast throws ClassCastException if the bound service returns a binder that is not a
     * ServiceBinderInterface.
     */
    @JvmField val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?,
                                        service: IBinder) {
            // We've bound to the service, cast the IBinder and get the service instance
            val binder = service as ServiceBinderInterface
            serviceApi = binder
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            // No-op
        }
    }

    /**
     * Holds the addresses found at the last connectivity check, without loopback, link-local or
     * wildcard addresses. It is compared as a whole against the new set only while localAddress is
     * null.
     */
    private var localAddresses = HashSet<String>()
    /**
     * A single background thread that runs HangUpTask. onDestroy cancels it, and after that
     * java.util.Timer.schedule throws IllegalStateException, so no hang-up can be scheduled once
     * the manager is destroyed.
     */
    private val timer: Timer = Timer("hangUpTimer")

    // Puts any active VoIP call on hold while a cell call is in progress
    private val resumeHeldCallsTask = Runnable {
        // Runs on the handler 500 ms after the cell goes off-hook. Each ACTIVE call gets a toast
        // and moves to HELD_CELL. That state is how the idle branch of phoneStateListener later
        // tells which call to resume.
        val manager = callManager
        if (manager != null) {
            for (call in manager.calls) {
                if (call.holdState == CallHoldState.ACTIVE) {
                    // notify the user
                    val context = manager.appContext
                    val appConfig = manager.appConfig
                    appConfig.showToast(context.getString(R.string.call_voip_override,
                            manager.callFeatures.getCurrentAppName()))

                    // Actually put the call on hold
                    call.setHoldState(CallHoldState.HELD_CELL)
                }
            }

        } else {
            LOG.error("Call manager is null - unable to notify it of cell call")
        }
    }

    /**
     * Default lazy mode is synchronized. A null PJSUA is cached like any other value, so later
     * reads do not retry. Every read of the pjsua property here is null-checked, which turns those
     * steps into no-ops without a stack.
     */
    private val lazyPjsua = lazy(PjsuaInitializer(context))

    val pjsua: PJSUA?
        get() = lazyPjsua.value

    /**
     * Assigned once in init, right after its receiver is registered, so onDestroy can always
     * unregister it.
     */
    private val deviceIdleReceiver: ActionReceiver
    /**
     * Null unless the manufacturer check in init matched. onDestroy unregisters it only when it is
     * present.
     */
    var staminaReceiver: ReceiverHandle?

    private var destroyed: Boolean = false
    /**
     * Copied from destroyed as the last step of init. wasDestroyedOnCreate returns it.
     */
    private val destroyedAtCreateFlag: Boolean

    /**
     * Null until the first setRegistrationState call. addListener passes this value, possibly
     * null, straight to a new listener.
     */
    @JvmField var registrationState: NotificationState? = null
    /**
     * Set to null in onDestroy. Most handlers copy it into a local first, so one null check covers
     * the rest of the method even if the field changes meanwhile.
     */
    @JvmField var callManager: VoipCallTracker? = null

    /**
     * Used to request audio routing changes.
     */
    @JvmField var audioRouter: AudioRouteManager? = null

    // The active network seen at the last connectivity check (null if there was none)
    private var lastTypedNetworkInfo: NetworkInfo? = null
    // The last active network we knew about, kept even when we no longer have an active network
    private var lastConnectedInfo: NetworkInfo? = null
    /**
     * Set from the LOCAL_ADDRESS extra and cleared on transport failure. While it is non-null,
     * checkConnectivityChange only checks that this one address is still present on some
     * interface.
     */
    private var localAddress: String? = null

    /**
     * Whether Wifi is the current active network.
     */
    private var onWifi: Boolean = false

    // Flag to indicate that we should patch all calls after the next register following a
    // connectivity change
    private var patchCallsAfterRegister = false
    // True when we are connected to a network that we may use for VoIP
    private var networkConnected = false
    // Remember last BSSID if we are on Wifi
    private var lastBssid: String? = null
    // Connected state at the last check, so that we can see if it has changed
    private var lastConnected: Boolean = false
    /**
     * Read and written under synchronized(this) in processConnectivityChange. A non-null value
     * means a hang-up is already scheduled, which stops a second one from being queued.
     */
    @JvmField var hangUpTask: TimerTask? = null

    /**
     * These lateinit locks must be assigned before enterCall, exitCall or onDestroy run. Those
     * methods use them without checks, and reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wifiLock: WifiManager.WifiLock
    lateinit var wifiLockHighPerf: WifiManager.WifiLock
    lateinit var partialWakeLock: PowerManager.WakeLock

    /**
     * Tracks NAT behaviour from registration results.
     */
    lateinit var natTracker: NatConditionHandler

    /**
     * Also lateinit. register, handleRegState, handleUnregister, handleTransportFailure and
     * processConnectivityChange all use it, so it must be set before the first intent is handled.
     */
    lateinit var registrationTimer: RegistrationScheduler

    /**
     * Registers the idle receiver at once and, on a matching manufacturer, the stamina receiver.
     * Both are unregistered in onDestroy, so each constructed instance needs a matching onDestroy.
     */
    init {
        // The anonymous receiver listens for the platform's device-idle-mode-changed broadcast. On
        // each one it reads the current idle state from PowerManager instead of trusting the
        // intent contents.
        val idleReceiver = object : ActionReceiver("android.os.action.DEVICE_IDLE_MODE_CHANGED") {
            override fun onReceive(context: Context, intent: Intent) {
                val serviceContext = this@SipRegistrationManager.context
                val dm = ContextCompat.getSystemService(serviceContext, PowerManager::class.java)!!
                val deviceIdle = dm.isDeviceIdleMode
                LOG.info((if (deviceIdle) "Entering" else "Exiting") + " device idle mode")
                // Only leaving idle mode causes work, and entering it is just logged. The REGISTER
                // action goes out as a foreground service start, so the service must promote
                // itself to the foreground after receiving it.
                if (!deviceIdle) {
                    // When we exit idle mode, ask the service to register again
                    ContextCompat.startForegroundService(serviceContext,
                            Intent(serviceContext, AppService::class.java)
                                    .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER"))
                }
            }
        }
        idleReceiver.register(context)
        deviceIdleReceiver = idleReceiver

        var theStaminaReceiver: ReceiverHandle? = null
        // The stamina receiver exists only when Build.MANUFACTURER equals this string exactly,
        // case included. Otherwise staminaReceiver stays null.
        if ("Sony" == Build.MANUFACTURER) {
            theStaminaReceiver = StaminaModeReceiver()
            theStaminaReceiver.register(context)
        }
        staminaReceiver = theStaminaReceiver

        LOG.info("Constructor $this")
        // Runs after both receivers are registered, so the flag holds whatever destroyed was when
        // construction finished.
        this.destroyedAtCreateFlag = destroyed
    }

    /**
     * Not registered here, but onDestroy stops it with LISTEN_NONE. The three state checks are
     * separate ifs, so one callback can both cancel the pending hold task and resume held calls.
     */
    @JvmField val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {

        override fun onCallStateChanged(state: Int, incomingNumber: String?) {

            // Off-hook posts the hold task with a 500 ms delay, and any other state removes it. An
            // off-hook that ends within 500 ms therefore holds nothing.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                LOG.info("Hold any call as cell is off-hook")
                handler.postDelayed(resumeHeldCallsTask, 500L)
            } else {
                handler.removeCallbacks(resumeHeldCallsTask)
            }

            // On idle, the loop acts only on the first call that is HELD_CELL or ACTIVE and then
            // breaks. A HELD_CELL call is resumed and its audio route restored, while an ACTIVE
            // call only gets its route restored. Later calls in the list are left as they are.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (callManager == null) {
                    LOG.error("Call manager has been destroyed - unable to resume any held calls")
                } else {
                    LOG.info("Resume any held calls")
                    val voipCallManager = callManager
                    if (voipCallManager != null) {
                        for (call in voipCallManager.calls) {
                            if (call.holdState == CallHoldState.HELD_CELL) {
                                VoipCallTracker.LOG.info("Cell call inactive, restore held call")

                                // Actually put the call off hold
                                call.setHoldState(CallHoldState.ACTIVE)
                                call.restoreAudioRoute()
                                voipCallManager.updateCallUi()
                                break
                            } else if (call.holdState == CallHoldState.ACTIVE) {
                                VoipCallTracker.LOG.info("Cell call inactive, restore active call's audio route")

                                // Ensure the call is using its preferred audio route
                                call.restoreAudioRoute()
                                break
                            }
                        }
                    }
                }
            }

            // Ringing records the audio route of every ACTIVE call, with no break.
            // restoreAudioRoute in the idle branch later uses that recorded route.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                val manager = callManager
                if (manager != null) {
                    LOG.info("Cell call ringing - notify call manager")

                    for (call in manager.calls) {
                        if (call.holdState == CallHoldState.ACTIVE) {
                            VoipCallTracker.LOG.info("Cell call ringing, record audio route for active call.")

                            call.recordAudioRoute()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only CONNECTIVITY_CHANGE_OF_BSSID_ONLY lets processConnectivityChange skip the PJSIP
     * reconfigure and register without a transport reset. The other change value forces both.
     */
    enum class ConnectivityChangeType {
        /**
         * No change in connectivity
         */
        NO_CONNECTIVITY_CHANGE,

        /**
         * Same type of network, but changed BSSID
         */
        CONNECTIVITY_CHANGE_OF_BSSID_ONLY,

        /**
         * Big change in connectivity, i.e. type or state has changed or we now have no network and didn't before (or vice versa)
         */
        CONNECTIVITY_CHANGE_OF_NETWORK;

        /**
         * True for both change values, so callers handle a BSSID move and a full network change
         * through the same processConnectivityChange path.
         */
        fun hasChanged(): Boolean {
            return this != NO_CONNECTIVITY_CHANGE
        }
    }

    /**
     * Ensure the call list is resolved.
     */
    override fun onResolveCalls(intent: Intent) {
        // Missing extras default to -1. The int ids are widened to Long, so an absent CALL_ID
        // becomes -1L. The false second argument is the only difference from handleForegroundCall,
        // which passes true.
        LOG.info("onResolveCalls")
        callManager?.processRemainingCallsWithIds(intent.getLongExtra(
                "RETURN_TO_CALL", -1L), false,
                intent.getIntExtra("CALL_ID", -1).toLong(),
                intent.getIntExtra("HELD_CALL_ID", -1).toLong(),
                intent.getIntExtra("MERGED_CALL_ID", -1).toLong(),
                false,
                false)
    }

    /**
     * Stores register as false before stopping, then unregisters, marks the state INACTIVE,
     * cancels scheduled registrations and the retry alarm, and refreshes the call notification.
     */
    override fun handleUnregister(userInitiated: Boolean) {
        LOG.info("onUnregisterRequest")

        // Note that the user has explicitly turned registration off.
        Objects.requireNonNull(config)
        PpsDataStore.PREFS.writeBoolean("register", false)

        registrationStats.eventLog.record("Should not try to register")

        // Shutdown registration
        var ret: Int? = pjsua?.unregister()
        // 171001 is the return code the code treats as PJSIP busy. It gets one configure() and one
        // retry. Only the final result is recorded, and a null pjsua leaves ret null, so nothing
        // is recorded.
        if ((ret != null) && (ret == 171001)) {
            // PJSIP is busy, so create a new dialog for the unregister.
            LOG.info("PJSIP is busy. Creating a new dialog for the unregister")
            pjsua?.configure()
            ret = pjsua?.unregister()
        }

        if (ret != null) {
            registrationStats.recordUnregisterResult(ret)
        }

        // The state goes INACTIVE even if the unregister failed. Scheduled registrations and the
        // retry alarm are both cancelled, so nothing here registers again until a register request
        // arrives.
        setRegistrationState(NotificationState.INACTIVE)
        registrationTimer.cancelScheduledRegistrations()
        cancelRetryAlarm()

        if (userInitiated) {
            // Only a user-initiated unregister wipes the stored config. A system-driven one keeps
            // it for a later register.
            config.clear()
        }

        context.sdkService.let { it.refreshNotification(it.callNotification) }
    }

    /**
     * Handles failure of the transport to the SIP server.
     */
    override fun handleTransportFailure() {
        // Does nothing unless registration is wanted. Otherwise it marks FAILED and either handles
        // a real network change or, when only the transport dropped during a call, retries
        // registration.
        LOG.info("onTransportFailed")

        // With localAddress cleared, the check below and later ones compare the whole address set
        // instead of a single address.
        localAddress = null

        if (config.isRegistered()) {
            setRegistrationState(NotificationState.FAILED)
            registrationStats.eventLog.record("Transport failure")
            val result = checkConnectivityChange()
            // When the network is unchanged and ActiveCallId is not -1, registration is
            // rescheduled as a failure using registerTimeout, and calls are patched after the next
            // 200 OK. Without a network nothing is scheduled here.
            if (result.hasChanged()) {
                processConnectivityChange(result)
            } else if (networkConnected && ActiveCallId.get() != -1L) {
                LOG.info("Indicate that we should patch calls after re-register")
                patchCallsAfterRegister = true
                registrationTimer.cancelScheduledRegistrations()
                // The !! throws if PPS data is missing at this point.
                val pps = config.getPpsData()!!
                registrationTimer.handleRegistrationResult(pps.registerTimeout, false)
            }
        }
    }

    /**
     * Removes current account if it had been deleted.
     *
     * @param intent account removal intent
     */
    override fun handleAccountRemoved(intent: Intent) {
        // Clears the stored config and refreshes the notification only when the removed id matches
        // the current one.
        LOG.info("onAccountRemoved $intent")
        val uri = intent.data
        var removedAccountId: Long? = null
        var lastPathSegment: String? = null
        // The id is taken from the URI's last path segment. A missing URI or segment leaves
        // removedAccountId null, so nothing is cleared. A non-numeric segment makes toLong throw
        // NumberFormatException.
        if ((uri != null) && (uri.lastPathSegment.also { lastPathSegment = it } != null)) {
            removedAccountId = lastPathSegment!!.toLong()
        }
        val currentAccountId = ActiveCallId.get()
        // The removed id is compared with ActiveCallId.get(). For example, a last segment of "42"
        // clears the config only when that call returns 42.
        if (removedAccountId != null && removedAccountId == currentAccountId) {
            LOG.info("Remove current account")
            config.clear()
            context.sdkService.let { it.refreshNotification(it.callNotification) }
        }
    }

    /**
     * An unchanged result is ignored. The check itself still updates the stored network, address
     * and BSSID fields, so repeated broadcasts keep them current.
     */
    override fun handleConnectivityChange() {
        LOG.info("onConnectivityChange")
        val result = checkConnectivityChange()
        if (result.hasChanged()) {
            processConnectivityChange(result)
        }
    }

    override fun hangUpAllCalls() {
        LOG.info("onHangupAllCalls")
        callManager?.hangupAllCalls()
    }

    /**
     * Nothing is sent for non-persistent events or after the call manager is gone. The broadcast
     * carries both the event and the call id, unlike handleCallEvent, which sends only the event.
     */
    override fun cancelPersistentCallEvent(callId: Int, callEvent: CallEvent) {
        val manager = callManager

        if ((manager != null) && callEvent.persistent) {
            VoipCallTracker.LOG.infoAll("Cancelling persistent call event: ", callEvent, " for call with ID: ",
                    callId)

            manager.broadcaster.sendBroadcast(Intent(
                    "CancelPersistentCallEvent").putExtra(
                    "CallEvent", callEvent).putExtra(
                    "CALL_ID", callId))
        }
    }

    /**
     * The extras default to CALL_ID -1 and direction and state 0, so a bare intent finds no call,
     * or if it does, clears hasIncomingMedia.
     */
    override fun updateMediaState(intent: Intent) {
        val ccs = intent.getIntExtra("CALL_ID", -1)
        val mediaDirection = intent.getIntExtra("MEDIA_DIR", 0)
        val mediaState = intent.getIntExtra("MEDIA_STATE", 0)

        val voipCallManager = callManager
        if (voipCallManager != null) {
            val call = voipCallManager.getCall(ccs)
            if (call != null) {
                // Media flows in both directions
                val bothWays = (mediaDirection and 3) == 3
                call.updateHeldState()
                if (bothWays) {
                    val dialParser = call.dialParser
                    // Post-dial digits start only once media flows both ways, and only if the
                    // parser has not advanced past position 0. This keeps them from being started
                    // a second time.
                    if (dialParser != null && dialParser.position == 0) {
                        call.processDialString()
                    }
                }

                // Incoming media needs MEDIA_STATE 1 and bit value 2 in the direction. For
                // example, direction 2 with state 1 sets hasIncomingMedia, while direction 1 or
                // state 0 clears it.
                val isCallerHalfActive = mediaState == 1 && (mediaDirection and 2) == 2
                if (isCallerHalfActive) {
                    VoipCallTracker.LOG.info("Stop any ringback tone")
                    call.hasIncomingMedia = true
                } else {
                    call.hasIncomingMedia = false
                }
                // Runs after hasIncomingMedia is updated, so the tones reflect the new flag.
                voipCallManager.updateTones()
            }
        }
    }

    /**
     * Holds wake and wifi locks while in a call.
     */
    override fun enterCall() {
        // Pairs with exitCall. The partial wake lock is acquired on every call, while the
        // high-performance wifi lock is taken only when not already held.
        LOG.info("enterCall")
        partialWakeLock.acquire()
        // Now grab a wifi lock so that that stays up
        if (!wifiLockHighPerf.isHeld) wifiLockHighPerf.acquire()

        // Now request that our audio doesn't switch with the ringer.
        audioRouter?.beginAudioContext(AudioRoute.BLUETOOTH)
        // exitCall turns mid-call keep-alive off again, and handleRegState turns it back on after
        // a 200 OK while calls exist.
        pjsua?.enableMidcallKeepAlive(true)
    }

    /**
     * Returns the [AudioRouteManager] instance for this service.
     */
    override fun getAudioRouter(): AudioRouteManager? {
        return audioRouter
    }

    /**
     * Reject the given call locally.
     */
    override fun handleCallAccept(intent: Intent) {
        // The call found for CALL_ID is rejected locally. An unknown id, or the -1 default, finds
        // no call and nothing happens.
        val ccs = intent.getIntExtra("CALL_ID", -1)
        val callManager = callManager
        if (callManager != null) {
            val call = callManager.getCall(ccs)
            call?.rejectLocally()
        }
    }

    /**
     * Retries registration only from FAILED. Any other state, including null, is left alone.
     */
    override fun handleUserPresent() {
        LOG.info("onUserPresent reg-state $registrationState")
        if (registrationState == NotificationState.FAILED) {
            register()
        }
    }

    /**
     * Merge the active and the held call.
     */
    override fun mergeCalls(intent: Intent) {
        // Needs both CALL_ID and HELD_CALL_ID to resolve. Otherwise the missing calls are logged
        // and nothing changes.
        LOG.info("onMergeCalls")
        val voipCallManager = callManager
        if (voipCallManager != null) {
            val id = intent.getIntExtra("CALL_ID", -1)
            val heldId = intent.getIntExtra("HELD_CALL_ID", -1)
            VoipCallTracker.LOG.infoAll("merge calls: active:", id,
                    " held: ", heldId)
            val activeCall = voipCallManager.getCall(id)
            val heldCall = voipCallManager.getCall(heldId)
            if (activeCall != null && heldCall != null) {

                // Every call other than the two being merged is hung up through PJSUA before the
                // merge is attempted.
                for (call in voipCallManager.calls) {
                    if (call !== activeCall && call !== heldCall) {
                        VoipCallTracker.LOG.errorAll("Unexpected call: ", call)
                        // We should never end up with other calls in this state
                        voipCallManager.appContext.getPjsua().hangupCall(call.callId)
                    }
                }

                activeCall.LOG.infoAll("Merging call: ",
                        activeCall,
                        " with ",
                        heldCall)

                val pjsua = activeCall.m_PJSIP
                // A return of 0 counts as success. Only then do both calls become ACTIVE_THREE_WAY
                // and point at each other through mMergedCall, which handleMute uses to mute both.
                if (pjsua.mergeCalls(activeCall.callId, heldCall.callId) == 0) {
                    activeCall.setHoldState(CallHoldState.ACTIVE_THREE_WAY)
                    heldCall.setHoldState(CallHoldState.ACTIVE_THREE_WAY)
                    activeCall.mMergedCall = heldCall
                    heldCall.mMergedCall = activeCall
                } // If the merge failed just do nothing

                // The UI is refreshed whether the merge worked or not, so a failed merge still
                // shows the current hold states.
                voipCallManager.updateCallUi()
            } else {
                VoipCallTracker.LOG.errorAll("Calls not found! active: ", activeCall,
                        " held: ", heldCall)
            }
        }
    }

    /**
     * Handle an incoming call from strings received in the intent.
     */
    override fun handleIncomingCall(intent: Intent) {

        // Run for its side effect of refreshing onWifi and networkConnected before the check
        // below. The returned change value is ignored here.
        checkConnectivityChange()

        // Ignore incoming calls unless cellular VoIP is allowed or we are on WiFi.
        if (!config.isCellVoipAllowed() && !onWifi) {
            // Returns without rejecting, tracking or logging the call.
            return
        }

        val voipCallManager = callManager ?: return
        VoipCallTracker.LOG.info("onIncomingCall")

        val id = intent.getIntExtra("CALL_ID", -1)
        // The parser collects what the Alert-Info lines ask for: auto answer (selfIdFound), reject
        // (hasNegatedId), secondary invite (hasOtherEntry) and whether anything was parsed.
        val alertInfo = ArgumentParser(
                voipCallManager.appContext.getAccountInterface().isPrimaryPhoneEnabled())
        // We parse the Alert-Info to check if the server wanted us to answer the call automatically
        val alertInfoList = intent.getStringArrayExtra(
                "ALERT_INFO")
        if (alertInfoList != null) {
            // Each line is split on ',' into parts and each part on the first '='. For example
            // "info=X-MSW-secondary-invite" gives type "info" and sets hasOtherEntry.
            for (line in alertInfoList) {
                // Each line may have multiple fields separated by a comma
                if (line != null) {
                    try {
                        val lineParts = ",".toRegex().split(line, 0).toTypedArray()
                        for (part in lineParts) {
                            // The limit of 2 splits only at the first '='. A part with no '='
                            // gives a one-element array, so typeValue[1] throws and the catch
                            // below handles that line.
                            val typeValue = "=".toRegex().split(part, 2).toTypedArray()
                            val type = typeValue[0].trim { it <= ' ' }
                            val value = typeValue[1]
                            // Only the first "info" part of each line is examined. The break skips
                            // the line's remaining parts.
                            if ("info" == type) {
                                val trimmedValue = value.trim { it <= ' ' }
                                // This is the one we are interested in
                                val trimmedValueFields = ";".toRegex().split(trimmedValue, 0).toTypedArray()
                                // The first ';' field names the entry. For the jump-to entry, all
                                // the fields, that name included, go to parseArgs.
                                val trimmedValueField = trimmedValueFields[0].trim { it <= ' ' }
                                if ("X-MSW-client-jumpto" == trimmedValueField) {
                                    alertInfo.parseArgs(trimmedValueFields)
                                } else if ("X-MSW-secondary-invite" == trimmedValueField) {
                                    alertInfo.hasOtherEntry = true
                                }
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // A malformed line sets both selfIdFound and hasNegatedId to false,
                        // dropping auto-answer and negation seen so far, and parsing carries on
                        // with the next line.
                        ArgumentParser.LOG.errorWithStack("Exception parsing Alert-Info $line", e)
                        alertInfo.selfIdFound = false
                        alertInfo.hasNegatedId = alertInfo.selfIdFound
                    }
                }
            }
        }

        // Make sure the call is not acceptable if we have no wifi and the user does not want incoming cell calls.
        if (!voipCallManager.ppsConfig.isCellVoipAllowed() &&
                !getKoin().get<NetworkRepository>().isWifiConnected()) {
            // This case is rejected as not acceptable rather than busy. The check uses the call
            // manager's ppsConfig and the network repository instead of config and onWifi.
            VoipCallTracker.LOG.info("Incoming call with no wifi and cell not allowed")

            voipCallManager.appContext.getPjsua().rejectCallNotAcceptable(id)
        } else {
            Objects.requireNonNull(voipCallManager.callFeatures)
            // The branch order sets the priority: auto-answer first, then rejection by alert info,
            // an existing cell call, a meeting in progress, and finally normal ringing.
            if (alertInfo.selfIdFound) {
                VoipCallTracker.LOG.info("Auto answer")

                // When the answer returns 0, the call screen opens directly and the call is added
                // and given state 2 with status 200. A failed answer leaves the call untracked
                // here.
                if (voipCallManager.appContext.getPjsua().answerCall(id, null) == 0) {
                    // Jumping straight into a call, so don't hit the CallList first

                    val voipIntent = Intent(voipCallManager.appContext, InAudioCallActivity::class.java).putExtra("CALL_ID", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    voipCallManager.appContext.startActivity(voipIntent)

                    voipCallManager.addCall(id, voipCallManager.appContext.getPjsua().getRemoteUri(id), true, intent.getStringExtra("SIP_CALL_ID"))
                    voipCallManager.onCallState(id, 2, 200, -1, null)
                }
            } else if (alertInfo.hasNegatedId || alertInfo.enabled != alertInfo.hasOtherEntry) {
                VoipCallTracker.LOG.info("reject call because of alert info")
                voipCallManager.appContext.getPjsua().rejectCallAsBusy(id)
            } else if (voipCallManager.telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE) {
                VoipCallTracker.LOG.info("reject call because of existing cell call")
                // If there is already a cell call active, the VoIP call cannot exist, so just reject it locally
                val voipCall = CallSession(voipCallManager.appContext, voipCallManager.handler, voipCallManager.toneGenerator, id, voipCallManager.appContext.getPjsua().getRemoteUri(id), true, intent.getStringExtra("SIP_CALL_ID"))
                voipCall.updateCallType(false)
                voipCall.rejectLocally()
                // Log the missed call
                getKoin().get<CallLogService>().notifyMissedCall(config.getUsername(), voipCall.sipCallId, voipCall.displayName, voipCall.getStartTime(), false)
                voipCall.logCallRecord()
            } else if (voipCallManager.meetingInProgress) {
                VoipCallTracker.LOG.info("Reject call because in meeting.")
                // If there is already a Meeting in progress, the VoIP call cannot exist, so just reject it locally
                val voipCall = CallSession(voipCallManager.appContext, voipCallManager.handler, voipCallManager.toneGenerator, id, voipCallManager.appContext.getPjsua().getRemoteUri(id), true, intent.getStringExtra("SIP_CALL_ID"))
                voipCall.rejectLocally()
            } else {
                val call: CallSession
                val logger = VoipCallTracker.LOG
                val remoteUri = voipCallManager.appContext.getPjsua().getRemoteUri(id)
                val sipCallId = intent.getStringExtra("SIP_CALL_ID")
                val identityUri = intent.getStringExtra("EXTRA_ID_INFO")
                // The session is created, given the SIP call id and tracked before the diversion
                // and waiting logic, so both of those see a tracked call.
                call = CallSession(voipCallManager.appContext, voipCallManager.handler, voipCallManager.toneGenerator, id, remoteUri, true, sipCallId)
                call.sipCallId = sipCallId
                voipCallManager.trackCall(call, id, remoteUri, true)

                // Diversion info is stored only when alertInfo.parsed is false. A missing
                // DIVERSION extra stores a diversion built from a null identity.
                if (!alertInfo.parsed) {

                    logger.info("This is not a call jump so parse any diversion information")

                    val diversion = intent.getStringExtra("DIVERSION")
                    var diversionIdentity: Identifier? = null
                    if (diversion != null) {
                        logger.info("Have diversion information")
                        val diverter = DiversionParser(voipCallManager.appContext, diversion)
                        diversionIdentity = diverter.parse()
                    }
                    val callSettings: CallDiversions = voipCallManager.callSettings
                    Objects.requireNonNull(callSettings)
                    val settingsLog = CallDiversions.LOG
                    settingsLog.info("Store new diversion information: " + id + ' '
                            + diversionIdentity?.value)
                    // Only ids 0 and 1 are written into diversions, and any other id is logged.
                    // The map is saved in every case, so the write for ids 0 and 1 is persisted.
                    if (id != 0 && id != 1) {
                        settingsLog.error("Unexpected call ID $id")
                    } else {
                        callSettings.diversions[id] = callSettings.toDiversion(diversionIdentity)
                    }
                    callSettings.store.save(callSettings.diversions)
                }

                // While a meeting invite is waiting, the call is pushed onto pendingCalls instead
                // of being shown as waiting.
                if (voipCallManager.meetingWaiting) {
                    logger.info("Handling meeting invite right now, so handle call later.")
                    voipCallManager.pendingCalls.push(call)
                } else {
                    voipCallManager.setCallWaiting(call)
                }
            }
        }
    }

    /**
     * A missing extra stores null, which switches connectivity checks back to comparing the whole
     * address set.
     */
    override fun storeLocalAddress(intent: Intent) {
        val ipAddress = intent.getStringExtra("LOCAL_ADDRESS")

        LOG.info("Local ip address: $ipAddress")

        localAddress = ipAddress
    }

    /**
     * Puts the call on or off user hold.
     */
    override fun handleCallHold(intent: Intent) {
        // Only two moves are allowed: ACTIVE to HELD_USER when hold is true, and HELD_USER to
        // ACTIVE when hold is false. Anything else, such as hold true on a HELD_VOIP call, is
        // logged and left unchanged.
        LOG.info("onCallHold")
        val voipCallManager = callManager
        if (voipCallManager != null) {
            val id = intent.getIntExtra("CALL_ID", -1)
            val hold = intent.getBooleanExtra(
                    "CALL_HOLD", false)
            val userHeld = CallHoldState.HELD_USER
            val call = voipCallManager.getCall(id)
            if (call != null) {
                if (call.holdState == CallHoldState.ACTIVE && hold) {
                    VoipCallTracker.LOG.infoAll("Putting call ", id, " on user hold")
                    call.setHoldState(userHeld)
                } else if (call.holdState == userHeld && !hold) {
                    VoipCallTracker.LOG.infoAll("Taking call ", id, " off user hold")
                    call.setHoldState(CallHoldState.ACTIVE)
                } else {
                    VoipCallTracker.LOG.errorAll(
                            "Unexpected call status for call: ", id, " status ",
                            call.holdState, " with call hold: ", hold)
                }
            } else {
                VoipCallTracker.LOG.errorAll("Couldn't find: ", id)
            }
        }
    }

    /**
     * Mutes or unmutes the call (and any call merged with it).
     */
    override fun handleMute(intent: Intent) {
        // MUTE defaults to true, so an intent without it mutes. The merged partner is muted first,
        // then the call itself, so a three-way call is muted on both legs.
        LOG.info("onMute")
        val voipCallManager = callManager
        if (voipCallManager != null) {
            val id = intent.getIntExtra("CALL_ID", -1)
            val mute = intent.getBooleanExtra("MUTE", true)
            val call = voipCallManager.getCall(id)
            VoipCallTracker.LOG.infoAll("Putting call ", call,
                    if (mute) " on " else " off ", "mute")
            if (call != null) {
                val mergedCall = call.mMergedCall
                if (mergedCall != null) {
                    call.m_PJSIP.setMute(mergedCall.callId, mute)
                }
                call.m_PJSIP.setMute(call.callId, mute)
            } else {
                VoipCallTracker.LOG.errorAll("Couldn't find: ", id)
            }
        }
    }

    /**
     * Makes an outgoing call. If we have no network or are not registered then this shows a
     * toast, reports the failure to the result receiver and tries to register again if needed.
     */
    override fun makeCall2(intent: Intent) {
        LOG.info("makeCall")

        // The receiver is required: the !! and the cast throw if result_receiver is missing. Each
        // early exit sends code 1 with an error bundle, and a placed call sends 0.
        val receiver = intent.getParcelableExtra<Parcelable>("result_receiver")!! as ResultReceiver

        // The no-network check comes before the registration check, so a phone with no network
        // sees the network error toast instead of a not-registered one.
        if (!networkConnected) {
            LOG.error("Asked to make call when no network connection")
            toaster.showTemplatedToast(R.string.error_toast_preamble_call, R.string.ERROR_NETWORK_ERROR)

            receiver.send(1, MakeCallActivity.createErrorBundle("No network"))
            return
        }

        // Picks the most specific reason: no data connection first, then wifi needed when cell
        // VoIP is off, otherwise the generic not-active text. The bundle always says "No network",
        // and handleUserPresent retries registration only from FAILED.
        if (registrationState != NotificationState.ACTIVE) {
            LOG.error("Asked to make call when not registered")
            var reasonResourceId = R.string.toast_not_active

            val network = getKoin().get<NetworkRepository>()

            if (!network.isConnected()) {
                LOG.info("Tried to make call with no network connection")
                reasonResourceId = R.string.notify_need_data_connection
            } else if (!config.isCellVoipAllowed() && !network.isWifiConnected()) {
                LOG.info("Tried to make call with no wifi and cellular not allowed")
                reasonResourceId = R.string.notify_need_wifi
            }

            toaster.showTemplatedToast(R.string.error_toast_preamble_call, reasonResourceId)
            receiver.send(1, MakeCallActivity.createErrorBundle("No network"))

            handleUserPresent()
            return
        }

        val voipCallManager = callManager
        if (voipCallManager != null) {
            val callReceiver = intent.getParcelableExtra<ResultReceiver>("result_receiver")!!

            val pps = voipCallManager.ppsConfig.getPpsData()
            val domain = pps?.domain
            // No PPS data or no domain fails with "Bad config" and no toast.
            if (domain == null) {
                VoipCallTracker.LOG.warn("makeCall - no domain to make call")
                callReceiver.send(1,
                        MakeCallActivity.createErrorBundle("Bad config"))
            } else {
                // Get the number from the intent and strip out the separators from it
                val phoneNumber = PhoneNumberUtils.stripSeparators(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))
                // Numbers longer than 32 characters after separators are stripped are refused.
                // Exactly 32 is accepted.
                if (phoneNumber.length > 32) {
                    VoipCallTracker.LOG.warnAll("very long number!  Length ",
                            phoneNumber.length)
                    voipCallManager.appConfig.showToastById(
                            R.string.call_very_long_number)
                    callReceiver.send(1, MakeCallActivity.createErrorBundle("Bad DN"))
                } else if (voipCallManager.telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE) {
                    // If there is already a cell call active, the user cannot make a VoIP call.
                    VoipCallTracker.LOG.warn("User trying to make outgoing call while already in cell call")
                    voipCallManager.appConfig.showToastById(
                            R.string.call_cell_call_in_progress)
                    callReceiver.send(1,
                            MakeCallActivity.createErrorBundle("Active mobile call"))
                } else {
                    // Check for the maximum number of calls
                    var errorMessageResourceId = R.string.call_another_in_progress
                    val maxNumberOfCalls: Int
                    // The call limit is 1 when conference, multi-line and call waiting are all
                    // off, and 2 otherwise, with its own message. For example, with only call
                    // waiting on and one active call, 2 <= 1 is false, so dialling continues.
                    if (!voipCallManager.phoneSettings.isConferenceAllowed() &&
                            !voipCallManager.phoneSettings.isMultiLineEnabled() &&
                            !voipCallManager.phoneSettings.isCallWaitingEnabled()) {
                        maxNumberOfCalls = 1
                    } else {
                        errorMessageResourceId = R.string.call_maximum_number_of_calls
                        maxNumberOfCalls = 2
                    }
                    if (maxNumberOfCalls <= voipCallManager.activeCallCount) {
                        VoipCallTracker.LOG.info("Already have active call - display toast")
                        voipCallManager.appConfig.showToastById(
                                errorMessageResourceId)
                        callReceiver.send(1,
                                MakeCallActivity.createErrorBundle("Active VoIP call"))
                    } else if (voipCallManager.meetingInProgress) {
                        VoipCallTracker.LOG.info("User trying to make call while in meeting.")
                        voipCallManager.appConfig.showToastById(
                                R.string.call_meeting_in_progress)
                        callReceiver.send(1,
                                MakeCallActivity.createErrorBundle("Active meeting"))
                    } else {
                        // Make sure all calls are in the background before starting another call.
                        val callsOnList = voipCallManager.calls
                        VoipCallTracker.LOG.infoAll("Backgrounding all calls: ", callsOnList)

                        // Each active call goes to HELD_VOIP and each user-held call to
                        // HELD_USER_BACKGROUND, the same mapping backgroundCall uses. A three-way
                        // call is only logged and stays active.
                        for (call in callsOnList) {
                            val holdState = call.holdState
                            if (holdState == CallHoldState.ACTIVE) {
                                call.setHoldState(CallHoldState.HELD_VOIP)
                            } else if (holdState == CallHoldState.HELD_USER) {
                                call.setHoldState(CallHoldState.HELD_USER_BACKGROUND)
                            } else if (holdState == CallHoldState.ACTIVE_THREE_WAY) {
                                VoipCallTracker.LOG.errorWithStack("Attempted to put three way call into the background!", Exception())
                            }
                            // If the held call was already in the background, the call stays there
                        }

                        // makeCall fills idData[0] with the new call id and dialedUri[0] with the
                        // dialled URI. They are read only when it returns 0.
                        val idData = IntArray(1)
                        val dialedUri = arrayOf("")
                        // The post-dial portion is split off and replayed later through
                        // PostDialParser. For example, "12345,67" dials sip:12345@domain and keeps
                        // ",67" for the dial parser.
                        val postDialSection = PhoneNumberUtils.extractPostDialPortion(phoneNumber)
                        val beginningOfPhoneNumber = PhoneNumberUtils.extractNetworkPortion(phoneNumber)
                        val logger = VoipCallTracker.LOG
                        // Format as a SIP URI to send to PJSIP.
                        val sipUri = "sip:" + Uri.encode(beginningOfPhoneNumber) + "@" + domain
                        val outgoingCallStatus = voipCallManager.appContext.getPjsua().makeCall(sipUri, idData, dialedUri)
                        // A status of 70010 gets the same too-many-calls toast and "Active VoIP
                        // call" result as the earlier limit check. Any other non-zero status
                        // reports "Unknown" with no toast.
                        if (outgoingCallStatus == 0) {
                            val voipCall = voipCallManager.addCall(idData[0], sipUri, false, dialedUri[0])
                            if (postDialSection != null && postDialSection.length != 0) {
                                voipCall.dialParser = PostDialParser(postDialSection)
                            }
                            voipCallManager.updateCallUi()

                            callReceiver.send(0, null)
                        } else if (outgoingCallStatus == 70010) {
                            logger.info("Run out of calls - display toast")

                            Objects.requireNonNull(voipCallManager.callFeatures)
                            logger.info("Reached the max call number so can't make another call - display toast")
                            voipCallManager.appConfig.showToastById(
                                    errorMessageResourceId)
                            callReceiver.send(1,
                                    MakeCallActivity.createErrorBundle("Active VoIP call"))
                        } else {
                            callReceiver.send(1,
                                    MakeCallActivity.createErrorBundle("Unknown"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns to the call given in the intent.
     */
    override fun returnToCall(intent: Intent) {
        LOG.info("onReturnToCall")
        callManager?.refreshCallUi(intent.getLongExtra(
                "RETURN_TO_CALL", -1L),
                true,
                false,
                true)
    }

    /**
     * If the target call is still a pending incoming call, switchToCall is told so. A missing call
     * leaves the flag false, and switchToCall still runs with that id.
     */
    override fun handleDropOthers(intent: Intent) {
        val id = intent.getIntExtra("CALL_ID", -1)
        var onAnotherCallThanDroppedCall = false
        val clearOthers = intent.getBooleanExtra("DROP_OTHERS", false)

        val call = callManager?.getCall(id)

        if (call != null) {
            onAnotherCallThanDroppedCall = call.isPendingIncoming
        }
        callManager?.switchToCall(id, clearOthers, onAnotherCallThanDroppedCall)
    }

    /**
     * Undoes enterCall in reverse: keep-alive off, audio context ended, then the high-performance
     * wifi lock, only if held, and the partial wake lock are released.
     */
    override fun exitCall() {
        val pjsua = pjsua
        pjsua?.enableMidcallKeepAlive(false)
        LOG.info("exitCall")

        // Request that our audio device is relaxed and is allowed to switch with ringer.
        audioRouter?.endAudioContext()

        // Release any locks
        val lockHi = wifiLockHighPerf
        if (lockHi.isHeld) {
            lockHi.release()
        }
        partialWakeLock.release()
    }

    /**
     * Move the given call to the background
     */
    override fun backgroundCall(intent: Intent) {
        // ACTIVE becomes HELD_VOIP and HELD_USER becomes HELD_USER_BACKGROUND. Any other state, or
        // an unknown id, is only logged.
        LOG.info("onBackgroundCall")
        val voipCallManager = callManager
        if (voipCallManager != null) {
            val id = intent.getIntExtra("CALL_ID", -1)
            VoipCallTracker.LOG.infoAll("background call:", id)
            val call = voipCallManager.getCall(id)
            if (call != null) {
                if (call.holdState == CallHoldState.ACTIVE) {
                    call.setHoldState(CallHoldState.HELD_VOIP)
                } else if (call.holdState == CallHoldState.HELD_USER) {
                    call.setHoldState(CallHoldState.HELD_USER_BACKGROUND)
                } else {
                    VoipCallTracker.LOG.errorAll("Unexpected call: ", call)
                }
            } else {
                VoipCallTracker.LOG.errorAll("Call not found: ", id)
            }
        }
    }

    override fun handleCallState(intent: Intent) {
        val state = intent.getIntExtra("CALL_STATE", -1)
        val id = intent.getIntExtra("CALL_ID", -1)
        val videoDirection = intent.getIntExtra("REMOTE_VIDEO", -1)
        val statusCode = intent.getIntExtra("LAST_STATUS", -1)

        // State 2 is not forwarded to the call manager here. The auto-answer path in
        // handleIncomingCall calls onCallState with 2 itself. A missing CALL_STATE, -1, is
        // forwarded.
        if (state != 2) {
            LOG.info("onCallState " + state + " for call " + id + " with remotevideo " + videoDirection)

            val call = callManager
            call?.onCallState(id, state, statusCode, videoDirection, intent.extras)

        }
        // State 6 with LAST_STATUS 401 also starts the auth-error handling, independently of the
        // forwarding above.
        if (state == 6 && statusCode == 401) {
            LOG.info("Auth error kills call")
            handleAuthError()
        }
    }

    override fun attendedTransfer(intent: Intent) {
        LOG.info("onAttendedCallTransfer")
        val voipCallManager = callManager
        if (voipCallManager != null) {
            val id = intent.getIntExtra("CALL_ID", -1)
            val heldId = intent.getIntExtra("HELD_CALL_ID", -1)
            VoipCallTracker.LOG.infoAll("transfer call: active:", id,
                    " held: ", heldId)
            val activeCall = voipCallManager.getCall(id)
            val heldCall = voipCallManager.getCall(heldId)
            // Both ids must resolve. The transfer runs on the active call's PJSIP handle, and its
            // return value is not checked.
            if (activeCall != null && heldCall != null) {

                val pjsua = activeCall.m_PJSIP
                pjsua.attendedCallTransfer(activeCall.callId, heldCall.callId)

            } else {
                VoipCallTracker.LOG.errorAll("Calls not found! active: ", activeCall,
                        " held: ", heldCall)
            }
        }
    }

    /**
     * A false value adds NO_PACKETS_RECEIVED_SHORT_TERM to the call and to any merged partner. A
     * true value only updates m_HasAudio. The log line is written only when the flag changes.
     */
    override fun markAudioPresence(id: Int, hadAudio: Boolean) {
        val call: CallSession? = callManager?.getCall(id)

        // If the call has already been dropped then it won't be in the call map any more, so ignore it
        if (call != null) {
            if (hadAudio != call.m_HasAudio) {
                call.LOG.infoAll("Marking call ", call, " as having ",
                        if (hadAudio) "" else "no ", "audio ")
            }
            call.m_HasAudio = hadAudio

            if (!hadAudio) {
                call.LOG.infoAll("Setting call event: ",
                        CallEvent.NO_PACKETS_RECEIVED_SHORT_TERM)
                call.mMergedCall?.m_QualityEvents?.add(CallEvent.NO_PACKETS_RECEIVED_SHORT_TERM)
                call.m_QualityEvents.add(CallEvent.NO_PACKETS_RECEIVED_SHORT_TERM)
            }
        } else {
            LOG.info("Cannot find call " + id + " to mark as having " +
                    (if (hadAudio) "" else "no ") +
                    "audio so ignore")
        }
    }


    /**
     * Resolves AccountSettings from Koin on first read through the lazy, then returns its
     * video-calling flag each time.
     */
    override val isVoipCapable: Boolean
        get() {
            val settings = lazyCallSettings.value
            return settings.isVideoCallingEnabled()
        }


    /**
     * The listener is told the current state straight away, which may be null, even if it was
     * already registered.
     */
    @Synchronized
    override fun addListener(listener: RegistrationListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        listener.onRegistrationStateChanged(registrationState)
    }

    override fun handleMediaButton(intent: Intent) {
        val mediaButtonEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        LOG.info("onMediaButton $mediaButtonEvent")

        val voipCallManager = callManager
        if (voipCallManager != null) {
            val action = mediaButtonEvent!!.action
            val keyCode = mediaButtonEvent.keyCode
            // Only ACTION_UP of the hook, stop, play or play-pause keys acts, so a single press
            // does not fire on both down and up.
            if (action == KeyEvent.ACTION_UP &&
                    (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                            keyCode == KeyEvent.KEYCODE_MEDIA_STOP ||
                            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
                            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {

                // Every call is visited, so one press can answer a ringing call and hang up an
                // established one at the same time.
                for (call in voipCallManager.calls) {

                    val unansweredIncomingCall = call.isPendingIncoming
                    // updateHeldState runs for every call. A true result makes the call ignored
                    // unless it is an unanswered incoming call, and waiting calls are always
                    // ignored.
                    val noHandset = call.updateHeldState() && !unansweredIncomingCall
                    val waiting = call.m_Waiting
                    if (noHandset || waiting) {
                        VoipCallTracker.LOG.infoAll("Ignoring media button for call ", call, " when ",
                                noHandset, " waiting ", waiting, " unanswered ", unansweredIncomingCall)
                    } else if (unansweredIncomingCall) {
                        VoipCallTracker.LOG.infoAll("Pick up call using media button:",
                                mediaButtonEvent)
                        call.m_PJSIP.answerCall(call.callId, null)
                    } else {
                        VoipCallTracker.LOG.infoAll("Hang up call using media button:",
                                mediaButtonEvent)
                        voipCallManager.appContext.getPjsua().hangupCall(call.callId)
                    }
                }
            } else {
                VoipCallTracker.LOG.info("Ignoring media button press with action $action and keycode $keyCode")
            }
        }
    }

    override fun dispatchCallEvent(callId: Int, event: CallEvent) {
        callManager?.markCallEvent(callId, event)
    }

    override fun handleRegState(intent: Intent) {
        val statusCode = intent.getIntExtra("REG_STATE", -1)
        // this parameter will flag us if the register went wrong...
        val register = intent.getBooleanExtra("IS_REG", true)
        // this one is for proxy tracking.
        val proxyTried = intent.getIntExtra("PROXY_INDEX", 0)

        LOG.info("onRegState $statusCode register: $register")
        // REG_EXPIRES below 0, including the missing-extra default of -1, falls back to
        // registerTimeout. The !! throws without PPS data.
        var registerExpire = intent.getIntExtra(
                "REG_EXPIRES", -1)
        // If we don't get an expiry back, just use the default
        if (registerExpire < 0) {
            registerExpire = config.getPpsData()!!.registerTimeout
        }

        // A network change takes priority: it is processed and this result is dropped, because
        // processConnectivityChange starts a fresh register or stops registering.
        run {
            val result = checkConnectivityChange()
            if (result.hasChanged()) {
                processConnectivityChange(result)
                return
            }
        }
        if (config.isRegistered()) {
            LOG.info("User wants us to register")

            // IS_REG false skips all result handling below, including the state, timer and NAT
            // updates.
            if (register) {
                val stats = registrationStats
                stats.eventLog.record("Register result $statusCode proxy $proxyTried")
                stats.updateStats()
                // Any 2xx counts as success for analytics, but only an exact 200 sets ACTIVE
                // below. For example, 202 reports registered and still takes the FAILED path.
                if (statusCode / 100 == 2) {
                    if (!stats.registeredReported) {
                        getKoin().get<AnalyticsTracker>().dispatch("SYS Registered",
                                stats.analyticsParams(statusCode, proxyTried), null, true)
                        stats.registeredReported = true
                    }
                } else {
                    // Each failure re-arms the registered analytic and is reported itself, every
                    // time.
                    stats.registeredReported = false
                    getKoin().get<AnalyticsTracker>().dispatch("SYS Registration failure",
                            stats.analyticsParams(statusCode, proxyTried), null, true)
                }

                // Log the battery state alongside the registration result
                val statsContext = stats.context
                // Registering a null receiver for the battery-changed action returns the last
                // sticky battery intent without subscribing to anything.
                val batteryIntent = statsContext.registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
                if (batteryIntent != null) {
                    val status = batteryIntent.getIntExtra("status", -1)
                    val chargeState = when (status) {
                        2 -> "charging"
                        3 -> "discharging"
                        4 -> "not charging"
                        5 -> "full"
                        else -> "unknown"
                    }
                    val level = batteryIntent.getIntExtra("level", -1)
                    val scale = batteryIntent.getIntExtra("scale", -1)
                    // For example, level 45 and scale 50 give 90%. A missing or zero scale gives
                    // 0, with no division.
                    val percent = if (scale > 0) level * 100 / scale else 0
                    val now = Date()
                    val health = when (batteryIntent.getIntExtra("health", -1)) {
                        2 -> "good"
                        3 -> "overheat"
                        4 -> "dead"
                        5 -> "overvoltage"
                        6 -> "unspecified"
                        7 -> "cold"
                        else -> "unknown"
                    }
                    val plugged = batteryIntent.getIntExtra("plugged", -1)
                    val pluggedType = if (plugged != -1) {
                        // Only the first matching plug bit is named, tested in the order 1, 2, 4.
                        // A value of -1 or 0 gives an empty string.
                        if ((plugged and 1) > 0) {
                            "mains "
                        } else if ((plugged and 2) > 0) {
                            "usb "
                        } else if ((plugged and 4) > 0) {
                            "wireless "
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                    val temperature = batteryIntent.getIntExtra("temperature", -1)
                    // Temperature comes in tenths of a degree and voltage in millivolts. For
                    // example, 315 gives 31.5C and 4012 gives 4.012V, while -1 gives 0.
                    val degrees = if (temperature != -1) temperature.toFloat() / 10 else 0.0f
                    val voltage = batteryIntent.getIntExtra("voltage", -1)
                    val volts = if (voltage != -1) voltage.toFloat() / 1000 else 0.0f
                    val levelDelta: Int
                    val seconds: Long
                    // The delta and seconds are measured from the previous battery line. While
                    // lastLogTime is null, both are written as 0.
                    val lastLogTime = BatteryLogger.lastLogTime
                    if (lastLogTime != null) {
                        levelDelta = percent - BatteryLogger.lastLevel
                        seconds = (now.time - lastLogTime.time) / 1000
                    } else {
                        levelDelta = 0
                        seconds = 0L
                    }
                    val builder = StringBuilder().append("Battery at ").append(percent).append("% state:")
                            .append(chargeState).append(" health:").append(health).append(' ').append(volts).append("V ")
                            .append(pluggedType).append(degrees).append("C delta ").append(levelDelta).append("% in ")
                            .append(seconds).append('s')
                    val batteryManager = ContextCompat.getSystemService(statsContext, BatteryManager::class.java)
                    val counters: String
                    if (batteryManager != null) {
                        // BatteryManager returns Long.MIN_VALUE for properties the device does not
                        // support, so those are left out of the line.
                        val capacity = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
                        val averageCurrent = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)
                        val instantCurrent = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                        val energy = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER)
                        val capacityText = if (capacity == Long.MIN_VALUE) "" else " capacity " + capacity + "uA"
                        counters = capacityText +
                                (if (averageCurrent == Long.MIN_VALUE) "" else " av current " + averageCurrent + "uA") +
                                (if (instantCurrent == Long.MIN_VALUE) "" else " instant " + instantCurrent + "uA") +
                                (if (energy == Long.MIN_VALUE) "" else " " + energy + "nWh")
                    } else {
                        counters = ""
                    }
                    val batteryLine = builder.append(counters).toString()
                    BatteryLogger.LOG.info(batteryLine)
                    if (BatteryLogger.logFile == null) {
                        // The rolling log file is created on the first battery line and reused
                        // after that.
                        BatteryLogger.logFile = RollingLogFile(statsContext, "battery.txt", 250000L)
                    }
                    BatteryLogger.logFile!!.write(batteryLine)
                    BatteryLogger.lastLogTime = now
                    BatteryLogger.lastLevel = percent
                }

                RegistrationStats.LOG.info("Make periodic 'running' analytic")
                getKoin().get<AnalyticsTracker>().reportRunning()

                if (statusCode == 200) {
                    setRegistrationState(NotificationState.ACTIVE)

                    // A 200 lets the scheduler plan the next refresh from the granted expiry.
                    registrationTimer.handleRegistrationResult(registerExpire, true)

                    val notificationManager = getKoin().get<NotifyService>()
                    notificationManager.refreshNotifications()

                    // Set after a connectivity change or a transport failure during a call. It is
                    // cleared before patching, so only the first 200 afterwards patches calls.
                    if (patchCallsAfterRegister) {
                        LOG.warn("Patching all calls after connectivity change")
                        patchCallsAfterRegister = false
                        val voipCallManager = callManager
                        if (voipCallManager != null) {
                            VoipCallTracker.LOG.info("Patching all calls")
                            // The keys are copied before iterating, so the call map can change
                            // while patchCall runs.
                            for (id in ArrayList(voipCallManager.callMap.keys())) {
                                voipCallManager.appContext.getPjsua().patchCall(id)
                            }
                        }
                    }
                    val voipCallManager = callManager
                    // Mid-call keep-alive is turned back on only while calls exist.
                    if (voipCallManager!!.hasCalls()) {
                        // re-register in a call...
                        pjsua?.enableMidcallKeepAlive(true)
                    }

                    AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.FirstLogin", false)
                } else {
                    setRegistrationState(NotificationState.FAILED)
                    registrationTimer.handleRegistrationResult(registerExpire, false)

                    if (statusCode == 401) {
                        handleAuthError()
                    }

                    // Let the user know that we failed to register.
                    val mailboxNumber = config.getUsername()!!
                    val notify = getKoin().get<NotifyService>()
                    notify.refreshNotifications()
                    synchronized(notify) {
                        val state = notify.getMailboxState(mailboxNumber)

                        if (!state.registrationFailed) {
                            state.registrationFailed = true
                            notify.showMailboxState(state)
                        }
                    }
                }

                // Counts 408 timeouts that come straight after a 200, and reaching two marks
                // registration unreliable once. For example, 200,408 gives 1 and 200,408,200,408
                // gives 2 and a report. A 408 after a 408 or any other status resets the count,
                // and 200 after 200 clears the NAT condition.
                val nat = natTracker
                if (statusCode == 200) {
                    if (nat.lastStatus == 200) {
                        // This register was a success so clear the failure count.
                        nat.failureCount = 0
                        nat.clearNatCondition()
                    }
                } else if (statusCode == 408) {
                    val lastStatus = nat.lastStatus
                    if (lastStatus == 200) {
                        // This is a fresh failure.  Count up the failed registrations.
                        if (++nat.failureCount == 2 && !nat.unreliableReported) {
                            nat.unreliableReported = true
                            getKoin().get<RegistrationRepository>().markUnreliable(nat.getSettings().getUsername(), true)
                            getKoin().get<AnalyticsTracker>().dispatch("SYS Registration unreliable",
                                    getKoin().get<AnalyticsHelper>().natParams(nat.context), null, true)
                            nat.context.getRegistrationStats().eventLog.record("Bad NAT detected")
                        }
                    } else if (lastStatus == 408) {
                        // We've already had a failure, so reset the count.
                        nat.failureCount = 0
                    }
                } else {
                    nat.failureCount = 0
                }

                nat.lastStatus = statusCode
            }
        } else {
            // We don't want to be registered, so undo a successful register.
            if (register && statusCode == 200) {
                pjsua?.let {
                    val stopRegisteringResult = it.unregister()
                    registrationStats.recordUnregisterResult(stopRegisteringResult)
                }
                registrationTimer.cancelScheduledRegistrations()
            }
        }

    }

    @Synchronized
    override fun removeListener(listener: RegistrationListener) {
        listeners.remove(listener)
    }

    /**
     * Runs processDialString on the call for CALL_ID if the manager and call both exist.
     */
    override fun handleCallEnd(intent: Intent) {
        val voipCallManager = callManager
        if (voipCallManager != null) {
            val call = voipCallManager.getCall(intent
                    .getIntExtra("CALL_ID", -1))

            call?.processDialString()
        }
    }

    override fun wasDestroyedOnCreate() = destroyedAtCreateFlag

    override fun handleHangup(intent: Intent) {
        LOG.info("onHangup")
        callManager?.hangupCall2(
                intent.getIntExtra("CALL_ID", -1))
    }

    /**
     * Both !! throw if the manager is gone or the id is unknown. mState 5 returns to the call, and
     * any other state switches to it as a pending incoming call without dropping others.
     */
    override fun handleAnswerCall(intent: Intent) {
        val id = intent.getIntExtra("EXTRA_ANSWER_CALL_ID", -1)
        val voipCallManager = callManager
        val call = voipCallManager!!.getCall(id)

        if (call!!.mState == 5) {
            // The call has already been picked up, so directly return to the call.
            returnToCall(intent)
        } else {
            // Answer the call properly
            callManager?.switchToCall(id, false, true)
        }
    }

    /**
     * Without PPS data it only requests the config. Otherwise it acts only when registration is
     * wanted, checking the domain, then connectivity, then the network before registering.
     */
    fun register() {
        val pps = config.getPpsData()
        if (pps == null) {
            LOG.warn("Want to register but have no PPS data")
            getPPSConfig(null)
        } else if (config.isRegistered()) {
            LOG.info("User wants us to be registered")

            if (config.getPpsData()?.domain != null) {
                // Let's see if we have a network first
                val result = checkConnectivityChange()
                // A detected change is handed to processConnectivityChange, which does its own
                // register, so no second register happens here.
                if (result.hasChanged()) {
                    processConnectivityChange(result)
                } else if (networkConnected) {
                    // Scheduled registrations are cancelled and register(false) runs without a
                    // transport reset. A result of 0 shows ACTIVATING unless already ACTIVE, and
                    // any other result marks FAILED and schedules a retry.
                    registrationTimer.cancelScheduledRegistrations()
                    pjsua?.let {
                        val registeredResult = it.register(false)
                        registrationStats.recordRegisterResult(registeredResult)

                        if (registeredResult == 0) {
                            if (registrationState != NotificationState.ACTIVE) {
                                setRegistrationState(NotificationState.ACTIVATING)
                            }
                        } else {
                            setRegistrationState(NotificationState.FAILED)
                            registrationTimer.handleRegistrationResult(pps.registerTimeout, false)
                        }
                    }
                } else {
                    LOG.info("Not connected (is cell voip allowed?)")
                    setRegistrationState(NotificationState.FAILED)
                }
            } else {
                LOG.info("Have no PPS data (domain is null)")
                // NO_ACCOUNT is shown only when a username exists. Without one the state stays
                // unchanged.
                if (config.getUsername() != null) {
                    setRegistrationState(NotificationState.NO_ACCOUNT)
                }
            }
        }
    }

    /**
     * Synchronized with addListener and removeListener, and the listeners run while this lock is
     * held. A listener that blocks therefore delays every other registration state change.
     */
    @Synchronized
    fun setRegistrationState(state: NotificationState) {
        LOG.info("Set registration state to $state")
        registrationState = state

        context.getVoipHelper().setCallState(state)

        for (listener in listeners) {
            listener.onRegistrationStateChanged(state)
        }
    }

    override fun isCallInProgress(): Boolean {
        val manager = callManager
        return (manager != null) && manager.hasCalls()
    }

    /**
     * Does nothing before a call manager exists. Order: unregister if ACTIVE, show ACTIVATING,
     * push PPS settings, reconfigure PJSIP, then ask the service to register. The final check only
     * refreshes the stored network state.
     */
    override fun applyConfigUpdate() {
        if (callManager == null) {
            return
        }

        // Unregister and re-register to use new network settings
        if (registrationState == NotificationState.ACTIVE) {
            pjsua?.unregister()
            registrationTimer.cancelScheduledRegistrations()
        }

        setRegistrationState(NotificationState.ACTIVATING)

        applyPpsSettings()
        pjsua?.configure()

        context.startService(Intent(context, AppService::class.java)
                .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER"))

        checkConnectivityChange()
    }

    // Handle any event associated with a call
    fun handleCallEvent(event: CallEvent) {
        // Called from checkConnectivityChange with both lost events when a network comes back. The
        // outage length stored is each call's length at that moment.
        val voipCallManager = callManager
        if (voipCallManager != null) {
            // Record how far into each call the network connection was lost
            if (CallEvent.LOST_CELL_CONNECTION == event ||
                    CallEvent.LOST_WIFI_CONNECTION == event) {
                for (call in voipCallManager.calls) {
                    val roaming = call.getCallLength()
                    VoipCallTracker.LOG.infoAll("Lost network connection until after ", roaming, "ms of call with ID ", call.callId)
                    call.lastOutageDuration = roaming
                }
            }

            // Cancel the old persistent event so that we don't keep reminding about problems which
            // no longer exist
            if (event.persistent) {
                // This broadcast carries no call id, unlike the one from
                // cancelPersistentCallEvent, so it is not tied to one call.
                VoipCallTracker.LOG.infoAll("Cancelling persistent event: ", event)
                voipCallManager.broadcaster.sendBroadcast(Intent(
                        "CancelPersistentCallEvent").putExtra("CallEvent",
                        event))
            }
        }
    }

    /**
     * Order: mark destroyed, stop the timer, receivers and phone listener, release the audio
     * router, end calls under the map lock, free tone generators, drop callManager, destroy PJSIP,
     * reset NAT, release held locks, unbind, clear handler work and the retry alarm.
     */
    override fun onDestroy() {
        LOG.info("onDestroy $this")
        destroyed = true
        timer.cancel()
        deviceIdleReceiver.unregister(context)
        staminaReceiver?.unregister(context)
        registrationStats.eventLog.record("Service Stopped")

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)

        val router = audioRouter
        if (router != null) {
            router.bluetoothReceiver.unregisterReceivers()
        }
        audioRouter = null

        getKoin().get<RegistrationRepository>().clearActiveMailbox()

        val voipCallManager = callManager
        if (voipCallManager != null) {
            VoipCallTracker.LOG.info("onDestroy")

            // Clear up the calls
            synchronized(voipCallManager.callMap) {
                val iter = voipCallManager.callMap.values().iterator()
                while (iter.hasNext()) {
                    val call = iter.next()
                    // iter.hasNext() is passed as the last argument, so every call except the last
                    // one gets true.
                    call.onCallStateChanged(6, 0, -1, null, iter.hasNext())
                }
            }
            val cpuBoundReceiver = voipCallManager.cpuBoundReceiver
            if (cpuBoundReceiver != null) {
                cpuBoundReceiver.unregister()
                voipCallManager.cpuBoundReceiver = null
            }

            val videoEnabledReceiver = voipCallManager.videoEnabledReceiver
            if (videoEnabledReceiver != null) {
                videoEnabledReceiver.unregister()
                voipCallManager.videoEnabledReceiver = null
            }

            voipCallManager.meetingStateReceiver.unregister(voipCallManager.appContext)

            voipCallManager.meetingWaitingReceiver.unregister(voipCallManager.appContext)

            // ringbackPlaying is cleared before the tone stops and the generator is released and
            // nulled, so nothing later uses a released generator.
            val toneGenerator = voipCallManager.toneGenerator
            if (toneGenerator != null) {
                voipCallManager.ringbackPlaying = false
                toneGenerator.stopTone()
                toneGenerator.release()
                voipCallManager.toneGenerator = null
            }

            // The native tone is stopped only if active, then the native object is freed and
            // marked not owned, so it is not freed twice.
            val tonegen = voipCallManager.tonegen
            if (tonegen != null) {
                if (tonegen.active) {
                    PjsTonegen.nativePjsTonegenStopTone(tonegen.peerHandle, tonegen.nativeHandle)
                    tonegen.active = false
                }
                PjsTonegen.nativePjsTonegenDealloc(tonegen.nativeHandle)
                tonegen.owned = false
                voipCallManager.tonegen = null
            }
        }
        // Cleared before PJSIP is destroyed, so later phone-state callbacks and handlers see no
        // call manager.
        callManager = null

        // Shutdown the PJSIP stack.
        pjsua?.destroy()

        // reset our connection state.
        val nat = natTracker
        // Resets NAT tracking the same way processConnectivityChange does, so a new instance
        // starts counting from zero.
        nat.failureCount = 0
        nat.lastStatus = 0
        nat.clearNatCondition()

        // Each lock is released only if held. Releasing one that is not held would throw.
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
        if (wifiLockHighPerf.isHeld) {
            wifiLockHighPerf.release()
        }
        if (partialWakeLock.isHeld) {
            partialWakeLock.release()
        }

        // Unbind services.
        if (serviceBound) {
            context.unbindService(serviceConnection)
        }

        // Removes the pending hold task along with any other work posted to the shared handler.
        handler.removeCallbacksAndMessages(null)

        cancelRetryAlarm()
    }

    /**
     * Check for connectivity changes, reporting any change that affects calls in progress.
     *
     * @return whether Connectivity has changed.
     */
    fun checkConnectivityChange(): ConnectivityChangeType {
        val lostCellConnection = CallEvent.LOST_CELL_CONNECTION
        val lostWifiConnection = CallEvent.LOST_WIFI_CONNECTION

        // change starts as a network change and is replaced by result only if the connected flag
        // is unchanged. Any connect or disconnect flip therefore reports
        // CONNECTIVITY_CHANGE_OF_NETWORK.
        var change = ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_NETWORK

        val activeNetwork = getNetworkState().getActiveNetwork()

        var bssid: String? = null
        if (activeNetwork != null) {
            // Network is now connected...

            if (lastTypedNetworkInfo == null) {
                // ...we didn't know about an active network, so it's come back.
                LOG.info("Got network connection back")
                // When a network returns after none, both lost events go to handleCallEvent. That
                // stores each call's length as its outage duration and cancels the persistent
                // warnings.
                handleCallEvent(lostCellConnection)
                handleCallEvent(lostWifiConnection)
            }

            LOG.info(lazyNetworkDescriber.value.describe(context))
            // A BSSID is read only on wifi. On other networks bssid stays null, so lastBssid keeps
            // its old value.
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                val accessPoint = getKoin().get<NetworkRepository>().getWifiInfo()
                if (accessPoint != null) {
                    bssid = accessPoint.bssid
                }
            }
        }

        var result = ConnectivityChangeType.NO_CONNECTIVITY_CHANGE

        // Get a list of local addresses and see if there is any change
        val ipAddresses = HashSet<String>()
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces != null && interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val inetAddresses = networkInterface.inetAddresses
                while (inetAddresses != null && inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()

                    // Loopback, link-local and wildcard addresses are left out, so a change in
                    // those alone never counts as a network change.
                    if (!inetAddress.isLoopbackAddress &&
                            !inetAddress.isLinkLocalAddress &&
                            !inetAddress.isAnyLocalAddress) {
                        ipAddresses.add(inetAddress.hostAddress)
                    }
                }
            }
        } catch (e: NullPointerException) {
            // Either error leaves the set partial or empty, and an empty set can itself count as a
            // change below.
            LOG.errorWithStack("failed to get local IP address", e)
        } catch (e: SocketException) {
            LOG.errorWithStack("failed to get local IP address", e)
        }

        val previousNetwork = lastTypedNetworkInfo
        // lastTypedNetworkInfo starts null, so the first check counts any network as a change. If
        // there is still no network, result stays NO_CONNECTIVITY_CHANGE.
        if (previousNetwork == null) {
            // So here there wasn't an active network
            LOG.info("Had no network - now have $activeNetwork")
            if (activeNetwork != null) {
                result = ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_NETWORK
            }
        } else if (activeNetwork == null) {
            // We had an active network, but now have none.
            LOG.info("Had a network, now no active network")
            val lastType = lastTypedNetworkInfo?.type
            if ((lastType != null) && (lastType == ConnectivityManager.TYPE_WIFI)) {
                LOG.info("Lost wifi connection")
                reportCallNetworkEvent(lostWifiConnection, "Call network dropped")
            } else if ((lastType != null) && (lastType == ConnectivityManager.TYPE_MOBILE)) {
                LOG.info("Lost cellular data connection")
                reportCallNetworkEvent(lostCellConnection, "Call network dropped")
            } else {
                LOG.warn("Using unexpected network type")
            }
            result = ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_NETWORK
        } else if (previousNetwork.type == activeNetwork.type &&
                previousNetwork.subtype == activeNetwork.subtype &&
                previousNetwork.state == activeNetwork.state) {
            // Type, subtype and state are the same, so we may have changed access point on the same network
            val previousBssid = lastBssid
            // A BSSID change needs both an old and a new BSSID. On the first wifi check there is
            // no previous BSSID, so the address test below decides.
            if (bssid != null && previousBssid != null && previousBssid != bssid) {
                LOG.info("We've seen more than one BSSID on this call so the phone " +
                        "has moved between wifi access points from " + previousBssid +
                        " to " + bssid)
                reportCallNetworkEvent(CallEvent.CHANGED_WIFI_ACCESS_POINT, "Call WiFi changed AP")
                result = ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_BSSID_ONLY
            } else {
                LOG.info("all same, address is " + localAddress + " and " +
                        "addresses " + localAddresses + " -> " + ipAddresses)
                // With a known SIP local address, only its disappearance counts. Otherwise any
                // difference in the address set counts, for example gaining one new IPv6 address.
                val address = localAddress
                if (address != null) {
                    if (!ipAddresses.contains(address)) {
                        result = ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_NETWORK
                    }
                } else if (localAddresses != ipAddresses) {
                    result = ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_NETWORK
                }
            }

        } else {
            // This is something more fundamental - change of type, subtype or state
            LOG.info("Type or state has changed " + lastTypedNetworkInfo + " -> " + activeNetwork)
            // Here lastConnectedInfo is the same object as the previous network, so a call event
            // is reported only for a type change. A subtype or state change alone is an unreported
            // network change.
            val connectedInfo = lastConnectedInfo
            if (connectedInfo != null && connectedInfo.type != activeNetwork.type) {
                val lastTyped = lastTypedNetworkInfo
                // Moving from wifi to mobile with cell VoIP off is reported as losing wifi,
                // because calls cannot continue on cell.
                if (lastTyped != null &&
                        lastTyped.type == ConnectivityManager.TYPE_WIFI &&
                        activeNetwork.type == ConnectivityManager.TYPE_MOBILE &&
                        !config.isCellVoipAllowed()) {
                    LOG.info("Moved from wifi to cell, but cell calls are not allowed")
                    reportCallNetworkEvent(lostWifiConnection, "Call network changed")
                } else {
                    LOG.info("Moved between different network types (probably wifi and cell)")
                    reportCallNetworkEvent(CallEvent.MOVED_NETWORKS, "Call network changed")
                }
            }
            result = ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_NETWORK
        }

        // The current network and address set become the baseline for the next call.
        // lastConnectedInfo and lastBssid are only overwritten when a value is present.
        localAddresses = ipAddresses
        lastTypedNetworkInfo = activeNetwork

        if (activeNetwork != null) {
            lastConnectedInfo = activeNetwork
        }

        if (bssid != null) {
            // Remember the current BSSID for the next check.
            lastBssid = bssid
        }

        val connected = activeNetwork?.isConnected ?: false
        networkConnected = connected
        onWifi = (connected && activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI)

        if (networkConnected && activeNetwork != null) {
            activeNetwork.type
        }

        // With cell VoIP off, a connected cell network counts as not connected. On mobile data
        // networkConnected becomes false, which makes register mark FAILED and
        // processConnectivityChange stop registering.
        if (networkConnected && !config.isCellVoipAllowed()) {
            LOG.info("Cell Voip not allowed - using cell " + (!onWifi))
            networkConnected = onWifi
        }

        Objects.requireNonNull(getKoin().get<PpsDataStore>())

        // A change in the connected state always counts as a change of network
        val wasConnected = lastConnected
        val nowConnected = networkConnected
        if (wasConnected == nowConnected) {
            change = result
        }
        lastConnected = nowConnected

        LOG.info("Connectivity change $change")

        // The change is reported to analytics only while calls exist, but the snapshot is updated
        // on every change, so "old" always describes the last change.
        if (change.hasChanged()) {
            // Create a snapshot of the current network state for analytics
            val currentNetworkDetails = createNetworkSnapshot()
            val voipCallManager = callManager

            if (voipCallManager != null && voipCallManager.hasCalls()) {
                // If we're currently in a call, report the change
                val dataList = ParamsMap()
                dataList.put("cid", getKoin().get<AnalyticsHelper>().getCallId())

                if (currentNetworkDetails != null) {
                    dataList.put("new", currentNetworkDetails)
                }

                val previousDetails = previousNetworkDetails
                if (previousDetails != null) {
                    dataList.put("old", previousDetails)
                }

                getKoin().get<AnalyticsTracker>().dispatch("SYS Network changed", dataList, null, true)
            }
            // Store the current details for next time
            previousNetworkDetails = currentNetworkDetails
        }
        return change
    }


    /**
     * Sets the PPS data and the meta QR settings on PJSIP
     */
    fun applyPpsSettings() {
        // metaQREnabled defaults to true when PPS data is missing. It is read while holding the
        // config monitor and then its lock monitor, in that order.
        pjsua?.setPPSData(config.getPpsData())

        pjsua?.let {
            val ppsConfig = config
            val result = synchronized(ppsConfig) {
                synchronized(ppsConfig.lock) {
                    ppsConfig.ppsData?.metaQREnabled ?: true
                }
            }

            it.setMetaQRSettings(result, 0, 0)
        }
    }

    /**
     * Captures a snapshot of our current network details
     * @return the details, or null if we are not connected
     */
    fun createNetworkSnapshot(): ParamsMap? {
        // Returns null when disconnected, so the analytics payload then leaves out "new" or "old".
        return if (getNetworkState().isConnected()) {
            getKoin().get<AnalyticsHelper>().networkDetails(context)
        } else {
            null
        }
    }

    /**
     * Invalidates the auth token and reports the authentication failure.
     */
    fun handleAuthError() {
        // The cached token for the account named by the username is invalidated, then a password
        // is requested. The !! throws without a username.
        LOG.warn("Auth error")

        val accountType = AccountTypes.ACCOUNT_TYPE
        val myAccount = Account(config.getUsername(), accountType)
        val am = AccountManager.get(context)

        am.invalidateAuthToken(accountType, am.peekAuthToken(myAccount, accountType))

        val ppsAuthReporter = getKoin().get<PpsAuthReporter>()
        ppsAuthReporter.requirePassword(config.getUsername()!!, false, PpsAuthReporter.Reason.PJSIP_AUTH_ERROR)
    }

    /**
     * If there is an active call then report the connectivity event about that call
     */
    fun reportCallNetworkEvent(event: CallEvent, analytic: String) {
        // Every tracked call is marked through the call manager, with the given analytic name.
        // Nothing happens after onDestroy.
        val voipCallManager = callManager
        if (voipCallManager != null) {
            voipCallManager.markAllCallsWithEvent(event, analytic)
        }
    }

    /**
     * React to a connectivity change event.
     */
    fun processConnectivityChange(result: ConnectivityChangeType) {
        LOG.info("Process connectivity change")

        // Reset the register "fail count".
        val scheduler = registrationTimer
        RegistrationScheduler.LOG.info("Resetting registration failure count")
        // Failure counts are reset even when registration is not wanted, so a new network always
        // starts retrying from zero.
        scheduler.failureCount = 0

        // Reset the NAT tracking (and our count of consecutive registration failures)
        val nat = natTracker
        nat.failureCount = 0
        nat.lastStatus = 0
        nat.clearNatCondition()

        if (config.isRegistered()) {
            LOG.info("User wants us to register")

            registrationStats.eventLog.record("Connectivity Change")
            registrationStats.registeredReported = false
            registrationStats.updateStats()

            // Cancel any pending registration timer
            registrationTimer.cancelScheduledRegistrations()

            // With cell VoIP off, all calls are hung up 5 s after wifi is lost unless wifi comes
            // back first. The null check stops a second task from being scheduled.
            if (!config.isCellVoipAllowed()) {
                // Cellular calls are not allowed, so hang up calls if WiFi doesn't come back.
                val connectedToWifi = getKoin().get<NetworkRepository>().isWifiConnected()
                synchronized(this) {
                    if (connectedToWifi) {
                        // Cancel any scheduled hang-up task
                        val task = hangUpTask
                        if (task != null) {
                            LOG.info("Wi-Fi recovered - cancelling hang-up task")
                            task.cancel()
                            hangUpTask = null
                        }
                    } else if (hangUpTask == null) {
                        // Schedule a task to hang up all calls after 5 seconds
                        val task = HangUpTask(this)
                        hangUpTask = task
                        LOG.info("Scheduling task to hang up all calls in 5000 ms")
                        timer.schedule(task, 5000L)
                    }
                }
            }

            if (networkConnected) {
                // Get our PPS now if it is older than its validity period
                if (System.currentTimeMillis() - context.getFileStreamPath("SipStorePPS").lastModified() > validityPeriodMs) {
                    LOG.info("Long time since PPS update - get now")
                    getPPSConfig(null)
                }

                // A BSSID-only change keeps the transport: no configure and register(false). Any
                // other change reconfigures and calls register(true).
                val needReset = result != ConnectivityChangeType.CONNECTIVITY_CHANGE_OF_BSSID_ONLY
                LOG.info("isConnected -> register " + if (needReset) " and reset" else "")

                if (needReset) {
                    // Reconfigure PJSIP so it restarts the transport with the new IP address we just got.
                    LOG.info("Reconfigure PJSIP as we're now connected and there's been a connectivity change")
                    pjsua?.configure()
                }

                // Re-register.
                setRegistrationState(NotificationState.ACTIVATING)
                LOG.info("Indicate that we should patch calls after re-register")
                // Set on every connected change so that calls are patched once the new register
                // succeeds.
                patchCallsAfterRegister = true

                pjsua?.let {
                    val registerResult = it.register(needReset)
                    registrationStats.recordRegisterResult(registerResult)
                }

            } else {
                LOG.info("not Connected -> unregister")

                // Without a usable network, the state is marked FAILED and PJSIP stops
                // registering. Nothing is scheduled until connectivity changes again.
                setRegistrationState(NotificationState.FAILED)

                pjsua?.let {
                    val stopRegisteringResult = it.stopRegistering()
                    registrationStats.eventLog.record("stop registering returns $stopRegisteringResult")
                }
            }
        }

    }

    /**
     * False until a binder arrives, and false again once that binder is dead.
     */
    override fun isBindingActive(): Boolean = serviceApi?.isBinderAlive ?: false

    /**
     * Stores register as true, then runs register(), which still needs PPS data, a wanted
     * registration and a network.
     */
    override fun handleRegisterRequest() {
        LOG.info("onRegisterRequest")

        // Note that the user has explicitly turned registration on.
        Objects.requireNonNull(config)
        PpsDataStore.PREFS.writeBoolean("register", true)

        registrationStats.eventLog.record("Should try to register")

        register()
    }

    override fun handleForegroundCall(intent: Intent) {
        LOG.info("onForegroundCall")
        // Same arguments as onResolveCalls, except that the second flag is true.
        callManager?.processRemainingCallsWithIds(intent.getLongExtra(
                "RETURN_TO_CALL", -1L),
                true,
                intent.getIntExtra("CALL_ID", -1).toLong(),
                intent.getIntExtra("HELD_CALL_ID", -1).toLong(),
                intent.getIntExtra("MERGED_CALL_ID", -1).toLong(),
                false,
                false)
    }

    override fun getCallManager(): VoipCallTracker? {
        return callManager
    }
}
