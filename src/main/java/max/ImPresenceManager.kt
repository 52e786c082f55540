/*
 * Computes the user's displayed IM presence from four inputs and pushes it to the chat service:
 * cellular call state, VoIP call statuses from onCallStateChanged, meeting-state broadcasts, and
 * the call manager flag from the bound AppService and its broadcasts. Each input only updates its
 * own field and then calls updatePresence, which recomputes the level from all fields, so inputs
 * may arrive in any order. The constructor registers every listener and receiver, binds the
 * service, then computes an initial presence.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.cysadex.engine.AppService
import com.cysadex.pjsip.PJSUA
import us.zoom.sdk.MeetingStatus

class ImPresenceManager(
    val context: Context,
    private val imProcessor: ChatService
) :
    CallObserver {
    /**
     * Null until the service connects and again after it disconnects; CallManagerReceiver reads it
     * with a safe call.
     */
    private var callService: CallTaskListener? = null
    private var callManagerActive = false
    val connectivityWatcher: CallStateReceiver

    val phoneListener = TelephonyCallListener()
    val telephonyManager: TelephonyManager
    private var cellCallActive: Boolean
    private var inCall: Boolean
    val callManagerReceiver: CallManagerReceiver

    val meetingReceiver: MeetingStateReceiver
    private var inMeeting = false

    /**
     * Per VoIP call id: true after status 2, false after status 1; entries are dropped on status 6
     * or 100.
     */
    private val incomingCallFlags = HashMap<Int,Boolean>()
    /**
     * Ids of VoIP calls counted as in progress; inCall is set from whether this is non-empty.
     */
    private val activeCallIds = HashSet<Int>()

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            callService = (iBinder as ServiceBinderInterface).callTaskListener
            // Seeds the flag from the service at once, so presence is right without waiting for a
            // call manager broadcast.
            callManagerActive = callService!!.isRunning
            updatePresence()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            callService = null
        }
    }

    val bound: Boolean

    init {
        val applicationContext = context.applicationContext
        telephonyManager = applicationContext.getSystemService(TelephonyManager::class.java)!!
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
        // Seeds cellCallActive and inCall from the current state so the first updatePresence uses
        // real values.
        cellCallActive = telephonyManager.callState == TelephonyManager.CALL_STATE_OFFHOOK
        inCall = PJSUA.hasActiveCall()

        connectivityWatcher = CallStateReceiver(this).apply { register() }

        callManagerReceiver = CallManagerReceiver().apply { register() }

        meetingReceiver = MeetingStateReceiver().apply { register(context) }

        bound = context.bindService(Intent(context, AppService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)

        updatePresence()
    }

    override fun onCallStateChanged(call_status: Int, code: Int, callId: Int) {
        LOG.info("VoIP Call status changed $call_status for call $callId")
        // Status 6 or 100 ends tracking of the call: both its flag and its id are dropped.
        if (call_status == 6 || call_status == 100) {
            synchronized(incomingCallFlags) {
                incomingCallFlags.remove(callId)
            }
            synchronized(activeCallIds) {
                activeCallIds.remove(callId)
            }
        } else {
            val incomingCall = isIncomingCall(call_status, callId)
            // Example: outgoing call 7 gets status 1, flag false, in progress; a later status 3
            // keeps it in progress since it is not incoming. Incoming call 8 gets status 2, flag
            // true, not in progress; status 3 still leaves it out, while status 5 adds it.
            val inProgress = call_status == 1 || call_status == 5 ||
                    !incomingCall && call_status == 3

            synchronized(activeCallIds) {
                if (inProgress) {
                    LOG.info("Call $callId is in progress")
                    activeCallIds.add(callId)
                }
                else {
                    LOG.info("Call $callId is not in progress")
                    activeCallIds.remove(callId)
                }
            }
        }

        // Recomputed after every callback, so removing the last id clears inCall.
        synchronized(activeCallIds) {
            inCall = activeCallIds.isNotEmpty()
            LOG.info("Is in call? $inCall")
        }

        updatePresence()
    }

    private fun isIncomingCall(call_status: Int, callId: Int): Boolean {
        synchronized(incomingCallFlags) {
            if (call_status == 2) {
                incomingCallFlags[callId] = true
            } else if (call_status == 1) {
                incomingCallFlags[callId] = false
            }
            // A call first seen with a status other than 1 or 2 counts as not incoming, after a
            // warning.
            return incomingCallFlags[callId] ?: run {
                LOG.warn("No 'incoming call' flag for id $callId")
                false
            }
        }
    }



    /** New-message notifications are muted while the call manager (DND) is active. */
    val notificationsMuted: Boolean
        get() = callManagerActive

    fun updatePresence() {

        // While the chat service is disconnected the computed level is dropped, not queued.
        if (imProcessor.isConnected) {
            val presence: DisplayedPresence
            // Precedence: the call manager wins over any call or meeting, and online applies only
            // when no other input is active.
            if (callManagerActive) {
                presence = DisplayedPresence.PRESENCE_DND
            } else if (cellCallActive || inCall || inMeeting) {
                presence = DisplayedPresence.PRESENCE_ONPHONE
            } else {
                presence = DisplayedPresence.PRESENCE_ONLINE
            }

            LOG.info("Calculated presence level as ${presence.name}")
            imProcessor.presenceChanged(presence)
        }
    }

    inner class TelephonyCallListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            LOG.info("Cell call state changed")

            // Only off-hook counts as a cell call; ringing and idle both clear the flag.
            cellCallActive = state == TelephonyManager.CALL_STATE_OFFHOOK
            updatePresence()
        }
    }

    inner class CallManagerReceiver : LocalBroadcastReceiver() {
        override fun getIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED")
            intentFilter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER")
            return intentFilter
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED" ||
                    intent.action == "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER") {
                LOG.info("CallManager state changed")
                // -1 means there is no active call
                callManagerActive = ActiveCallId.get() != -1L && callService?.isRunning ?: false
                updatePresence()
            }
        }
    }

    /**
     * Receiver for the Meeting state changed broadcast
     */
    inner class MeetingStateReceiver : ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE") {
        public override fun onReceive(context: Context, intent: Intent) {
            // The cast throws if the extra is missing or not a MeetingStatus.
            val status = intent.getSerializableExtra("meeting state") as MeetingStatus
            // Connecting already counts as in a meeting, so presence turns to on-the-phone before
            // the meeting starts.
            inMeeting =
                status == MeetingStatus.MEETING_STATUS_INMEETING || status == MeetingStatus.MEETING_STATUS_CONNECTING
            LOG.info("Received meeting broadcast, meeting status is now $status")
            updatePresence()
        }
    }



    companion object {
        private val LOG = TaggedLogger(ImPresenceManager::class.java)
    }
}
