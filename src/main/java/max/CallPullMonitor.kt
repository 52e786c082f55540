/*
 * Decides whether calls available to pull get reported to observers, passing on an empty
 * AccountCallsInfo whenever this device is busy or cannot take them. Several sources feed it: a
 * no-calls broadcast, SIP registration changes from the bound AppService, meeting state
 * broadcasts, VoIP call state callbacks and native cell call changes. Each of them re-runs
 * notifyStatus with latestStatus, which applies a fixed order of checks before handing a status to
 * the superclass. The init block binds the service and registers all receivers, and release undoes
 * this only once no observers remain.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.telephony.TelephonyManager
import com.cysadex.engine.AppService
import com.cysadex.pjsip.PJSUA
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import us.zoom.sdk.MeetingStatus

class CallPullMonitor(context: Context) : CallStatusMonitor(context), CallObserver,
    KoinComponent {
    /**
     * Set when a rejecting no-calls broadcast arrives. While set, notifyStatus suppresses calls
     * and uses pendingCallCount to spot the moment the pulled calls drop to zero.
     */
    private var inVoicemail = false
    private var pendingCallCount = 0
    /**
     * Non-null only while a longstop timer is pending, so a second reject never starts another
     * timer and clearVoicemailFlag knows what to cancel.
     */
    private var longstopHandler: Handler? = null
    private val noCallsReceiver = object : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.NoCallsInProgress") {
        override fun onReceive(context: Context, intent: Intent) {
            if (action == intent.action) {
                val rejected = intent.getBooleanExtra("Rejecting", false)
                LOG.info("Received no calls in progress broadcast" + if (rejected) " signalling reject" else "")
                if (rejected) {
                    inVoicemail = true
                    // Resetting to 0 means a zero-count status right after the reject only records
                    // 0 and does not clear the flag. A later drop from a positive count to 0
                    // clears it.
                    pendingCallCount = 0
                    if (longstopHandler == null) {
                        LOG.info("Starting logstop timer")
                        val longstopHandler = Handler()
                        // Handler() binds to the current thread's looper, and the LongstopTimeout
                        // runs 10000 ms later unless clearVoicemailFlag cancels it first.
                        longstopHandler.postDelayed(
                            LongstopTimeout(this@CallPullMonitor),
                            10000L
                        )
                        this@CallPullMonitor.longstopHandler = longstopHandler
                    }
                }
                // Runs for any matching broadcast, rejecting or not, so observers are re-evaluated
                // straight away.
                notifyStatus(latestStatus)
            }
        }
    }
    private var sipService: SipService? = null
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(arg0: ComponentName?, service: IBinder?) {
            // A binder that does not implement ServiceBinderInterface throws ClassCastException
            // here.
            val bi = service as ServiceBinderInterface
            sipService = bi.sipService
            sipService?.addListener(registrationListener)
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            // Also called directly from release with a null name, so that the listener is removed
            // after unbinding.
            sipService?.removeListener(registrationListener)
            sipService = null
        }
    }
    private var serviceBound = false
    private val registrationListener: RegistrationListener = object : RegistrationListener {
        override fun onRegistrationStateChanged(regState: NotificationState?) {
            LOG.info("SIP registration state now $regState")
            notifyStatus(latestStatus)
        }
    }
    private var meetingInProgress = false
    private val meetingStateReceiver = object : ActionReceiver(
        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE") {
        override fun onReceive(context: Context, intent: Intent) {
            LOG.info("Received broadcast, action: ${intent.action}")
            if (action == intent.action) {
                val meetingStatus =
                    intent.getSerializableExtra("meeting state") as? MeetingStatus
                LOG.info("Meeting status: $meetingStatus")
                // Only in-meeting or connecting counts as busy. A missing or wrongly typed extra
                // casts to null, which is not in the list, so the result is false.
                meetingInProgress = listOf(
                    MeetingStatus.MEETING_STATUS_INMEETING,
                    MeetingStatus.MEETING_STATUS_CONNECTING
                ).contains(meetingStatus)
                notifyStatus(latestStatus)
            }
        }
    }

    override fun onCallStateChanged(callState: Int, durationSeconds: Int, currentService: Int) {
        LOG.info("VoIP call state changed to $callState duration $durationSeconds")
        notifyStatus(latestStatus)
    }

    /**
     * The checks run in this order and the first match wins. Every branch except the last sends an
     * empty call list, so the observers see zero calls.
     */
    override fun notifyStatus(status: AccountCallsInfo?) {
        val noCallsInfo = AccountCallsInfo(emptyList())
        val numCalls =  status?.callCount ?: 0
        val entry = get<NotifyService>().getMailbox()
        val easFailure = entry?.hasEasError() ?: false
        when {
            PJSUA.isActiveCall() -> {
                LOG.info("Active VoIP call on this device - so suppress $numCalls calls to pull")
                super.notifyStatus(noCallsInfo)
            }

            // Any non-idle native state, ringing or off-hook, suppresses. The !! throws if
            // TelephonyManager is unavailable.
            context.getSystemService(TelephonyManager::class.java)!!.callState != TelephonyManager.CALL_STATE_IDLE -> {
                LOG.info("Active native call on this device - so suppress $numCalls calls to pull")
                super.notifyStatus(noCallsInfo)
            }

            meetingInProgress -> {
                LOG.info("Meeting in progress - so suppress")
                super.notifyStatus(noCallsInfo)
            }

            // A missing registration suppresses only when VoIP calling is enabled.
            !isRegistered() && get<CosFeatureGate>().isVoipCallingEnabled() -> {
                LOG.info("Not registered whilst in VoIP mode - so suppress $numCalls calls to pull")
                super.notifyStatus(noCallsInfo)
            }

            easFailure -> {
                LOG.info("There is an EAS error - so suppress $numCalls calls to pull")
                super.notifyStatus(noCallsInfo)
            }

            inVoicemail -> {
                LOG.info("Assuming connected to voicemail - so suppress $numCalls calls to pull")
                // Example: after a reject, statuses of 1 then 0 calls set pendingCallCount to 1
                // and then clear the flag. The next status then reaches the else branch if nothing
                // else matches.
                if ((numCalls == 0) && (pendingCallCount > 0)) {
                    clearVoicemailFlag()
                } else {
                    pendingCallCount = numCalls
                }
                super.notifyStatus(noCallsInfo)
            }

            else -> {
                LOG.info("Notifying observers that there are $numCalls calls available to pull")
                // A null status is reported as the empty list.
                super.notifyStatus(status ?: noCallsInfo)
            }
        }
    }

    /**
     * Teardown happens only when no observers remain. Otherwise the call does nothing.
     */
    override fun release() {
        if (countObservers() == 0) {
            super.release()
            helper.unregister()
            if (serviceBound) {
                serviceBound = false
                context.applicationContext.unbindService(serviceConnection)
                // unbindService does not deliver onServiceDisconnected, so it is invoked here to
                // detach the listener and drop sipService.
                serviceConnection.onServiceDisconnected(null)
            }
            noCallsReceiver.unregister()
            audioHelper.unregister()
            meetingStateReceiver.unregister(context)
        }
    }

    fun clearVoicemailFlag() {
        longstopHandler?.let {
            LOG.info("Clearing connected to voicemail flag and cancelling longstop timer")
            // The null token removes every pending callback and message on this handler, including
            // the longstop timeout.
            it.removeCallbacksAndMessages(null)
            this.longstopHandler = null
        } ?: LOG.info("Clearing connected to voicemail flag")
        inVoicemail = false
    }

    private val audioListener: AudioListener = object : AudioListener {
        override fun onInCallChanged(isCall: Boolean) {
            notifyStatus(latestStatus)
        }
    }
    private val audioHelper = LocalCellCallStateReceiver(audioListener)

    private val helper = CallStateReceiver(this)

    /**
     * Kotlin runs property initializers and init blocks in source order, so helper, audioHelper
     * and the receivers above are built before they are registered here.
     */
    init {
        serviceBound = context.applicationContext.bindService(
            Intent(context, AppService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
        helper.register()
        noCallsReceiver.register()
        audioHelper.register()
        meetingStateReceiver.register(context)
    }

    /**
     * True only for exactly one call with a non-null callStatus, and then only if registered with
     * registration required, or if Wi-Fi calling is active. For example, a callCount of 2 gives
     * false whatever the registration.
     */
    fun canJumpToCall(status: AccountCallsInfo?): Boolean {
        val jumpAvailable = status?.let {
            val callCount = status.callCount
            val callStatus = status.callStatus
            val retval = (callCount == 1) && (callStatus != null)
            LOG.info("Call jump currently available? $retval")
            retval && (
                    (isRegistered() && get<CosFeatureGate>().isRegistrationRequired()) || get<CosFeatureGate>().isWifiCallingActive()
                            )
        }
        return jumpAvailable ?: false
    }

    /**
     * False when the entry is absent or not a RegistrationRepository.Entry.
     */
    fun isRegistered(): Boolean =
        (get<RegistrationRepository>().activeMailbox as? RegistrationRepository.Entry)?.let { entry ->
            entry.getState() == NotificationState.ACTIVE
        } ?: false

    companion object {
        private val LOG = TaggedLogger(CallPullMonitor::class.java)
    }
}
