/*
 * Tracks one SIP call through its life: the engine state code, hold, merge and waiting flags,
 * contact details and timing. onCallStateChanged drives it. The first CONFIRMED report stamps the
 * connect time and starts quality monitoring and connect analytics. A disconnect report plays the
 * end tone, sets the call type, sends a missed-call notice or the quality screen, writes the
 * history row and sends end-of-call analytics. Contact name, id and the missed-call flag are
 * guarded by m_Lock. processDialString sends post-dial digits and reposts itself on m_Handler
 * until the dial string is used up.
 */
package max

import org.koin.core.context.GlobalContext


import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils

import com.cysadex.call.frontend.CallQualityActivity
import com.cysadex.call.frontend.PostDialDialogActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.common.ForegroundTracker
import com.cysadex.pjsip.CallMediaStats
import com.cysadex.pjsip.PJSUA

import java.util.HashSet

/**
 * callId is the engine's call index and is passed to every PJSUA call; rawNumber is parsed once in
 * init, and a null rawNumber is parsed as an empty string.
 */
class CallSession(private val m_Context: AppContext, private val m_Handler: Handler,
                  private val m_DTMFTone: ToneGenerator?, @JvmField val callId: Int, rawNumber: String?,
                  val isIncoming: Boolean, private val m_SipCallId: String?) {
    @JvmField
    val LOG = TaggedLogger(CallSession::class.java, callId.toString())
    /**
     * The local hold intent; updateHeldState combines it with the engine's own held flag, and
     * setHoldState changes it only when the engine accepts.
     */
    @JvmField
    var holdState: CallHoldState = CallHoldState.ACTIVE
    private var m_Connected = false
    // Elapsed realtime at which the call connected
    var callDuration = -1L
    /**
     * The engine state code, compared against the CALL_STATE constants; it is 0 until the first
     * report and is replaced on every onCallStateChanged.
     */
    @JvmField
    var mState = 0
    @JvmField
    var m_MediaFlags = 0
    /**
     * Stays 0 until updateCallType runs on disconnect, then holds one of the CALL_TYPE constants;
     * it is also written to the call history row.
     */
    var mCallType = 0
    internal var mContactName: String? = null
    internal var mContactId = 0L
    /**
     * When set, the disconnect path plays no end tone and skips the quality check.
     */
    var isSuppressed = false
    @JvmField
    var m_Waiting = false
    /**
     * Set by rejectLocally so that a call rejected here is not announced as missed.
     */
    private var m_LocalReject = false
    private var m_WasHeld = false // true if we last saw this call was held
    /**
     * Holds a wall-clock timestamp in milliseconds, set at connect and whenever the call leaves
     * hold.
     */
    @JvmField var m_HoldDuration = 0L
    /**
     * True while an outgoing call's last status text is in 180..189; incoming calls never set it.
     */
    var isOnlyCallDisplay = false
    private var m_QualityMonitor: CallQualityMonitor? = null
    /**
     * Guards mContactName, mContactId and mMissedNotified, which displayName, getContactPhoto,
     * setContactInfo and the disconnect path read and write.
     */
    private val m_Lock = Any()
    private var localURI: String? = null
    /**
     * The partner of a merged call; each side points at the other, and unmerge clears both links.
     */
    @JvmField
    var mMergedCall: CallSession? = null
    /**
     * Set once a missed-call notification is sent, so that setContactInfo re-sends it with the
     * newer caller details.
     */
    private var mMissedNotified = false
    var dialParser: PostDialParser? = null

    /**
     * Posted on m_Handler by processDialString and removed on disconnect, so no digits are sent
     * after the call ends.
     */
    private val m_DialTask = Runnable {
        processDialString()
    }

    /**
     * A one-shot binding: once the service connects, the rating notifier is asked to maybe raise
     * its notification and the connection unbinds itself. The cast requires the service to return
     * a ServiceBinderInterface.
     */
    private val m_ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as ServiceBinderInterface
            binder.getRatingNotifier().maybeRaiseRatingNotification(RatingNotifier.UseLocation.TRACKED_CALL)
            m_Context.unbindService(this)
        }

        override fun onServiceDisconnected(className: ComponentName) {
        }
    }

    /**
     * Picks the contact name, else the formatted calling number, else the unknown-contact string,
     * all under m_Lock; the last branch always sets a value, so the trailing elvis only satisfies
     * the nullable local.
     */
    val displayName: String
        get() {
            var displayName: String? = null

            synchronized(m_Lock) {
                displayName = mContactName
                if (displayName == null && callingNumber != null) {
                    displayName = GlobalContext.get().get<PhoneNumberFormatter>().formatForDisplay(callingNumber)
                }
                if (displayName == null) {
                    displayName = m_Context.getString(R.string.unknown_contact)
                }
            }
            return displayName ?: ""
        }
    @JvmField
    var m_HasAudio = true
    // Events seen during the call, used to report an audio quality problem when it ends.
    @JvmField
    val m_QualityEvents = HashSet<CallEvent>()
    private val m_Trail = EventTrail()
    private val m_AudioRouteManager = GlobalContext.get().get<AudioRouteManager>()
    private val m_CallSupport = GlobalContext.get().get<CallSupport>()
    /**
     * callStateMonitor hears about connect, disconnect and hold changes; m_AudioControl may be
     * null, and then the call is never treated as in a meeting.
     */
    private val callStateMonitor: CallStateMonitor = m_Context.getCallStateMonitor()
    private val m_AudioControl: AudioControl? = m_Context.getAudioControl()
    private val m_ForegroundTracker = GlobalContext.get().get<ForegroundTracker>()
    /**
     * The engine handle, set in init; every engine call below passes callId.
     */
    @JvmField
    val m_PJSIP: PJSUA
    /** Set once HangUpTask has asked to hang this call up, so it is not hung up twice. */
    @JvmField
    var hangingUp = false
    /**
     * Built once in init from rawNumber; callingNumber and the initial contact name come from it.
     */
    val contactLookup: RemoteNumberParser
    val callingNumber: String?
    private val m_StartTime: Long
    /**
     * True only for an incoming call still being set up and not flagged as waiting.
     */
    val isPendingIncoming: Boolean
        get() = isIncoming && isIncomingSetup && !m_Waiting

    /**
     * The states NULL, CALLING, INCOMING and EARLY count as setup; CONFIRMED and DISCONNECTED do
     * not.
     */
    val isIncomingSetup: Boolean
        get() = isIncoming && (mState == CALL_STATE_NULL || mState == CALL_STATE_INCOMING || mState == CALL_STATE_CALLING || mState == CALL_STATE_EARLY)

    /**
     * True for codes 1 through 5, strictly between NULL and DISCONNECTED.
     */
    val isInProgress: Boolean
        get() = mState > CALL_STATE_NULL && mState < CALL_STATE_DISCONNECTED

    val isConnected: Boolean
        get() = mState == CALL_STATE_CONFIRMED

    /** The SIP call ID given at construction; SipRegistrationManager may replace it. */
    var sipCallId: String? = m_SipCallId

    /** Set once the call's events have been broadcast, so the error tone plays once. */
    @JvmField
    var eventsBroadcast = false
    /** Whether local video is being sent, from the video_enabled broadcast. */
    @JvmField
    var localVideo = false
    /** The remote identity (EXTRA_ID_INFO) last reported for the call. */
    @JvmField
    var remoteName: String? = null
    /** Call length at the last network outage; 0 when there was none. */
    @JvmField
    var lastOutageDuration = 0L
    /** Whether media arrives from the far end while the call is not yet answered. */
    @JvmField
    var hasIncomingMedia = false

    /** An outgoing call not yet answered. */
    val ringing: Boolean
        get() = !isIncoming && (mState == CALL_STATE_CALLING || mState == CALL_STATE_EARLY)

    /** The key the caller lookup uses: the calling number. */
    fun contactKey(): String? = callingNumber

    val mAnalytics = GlobalContext.get().get<AnalyticsHelper>()

    init {
        m_PJSIP = m_Context.getPjsua()

        contactLookup = RemoteNumberParser(m_Context, rawNumber ?: "")
        callingNumber = contactLookup.number
        m_StartTime = System.currentTimeMillis()

        val ppsDataStore = GlobalContext.get().get<PpsDataStore>()
        // The local identity, used as the Called or Calling DN in connect analytics and in
        // missed-call notifications.
        localURI = ppsDataStore.getUsername()
        // An id of -1 means no contact row is known yet, so getContactPhoto returns null until a
        // later setContactInfo supplies an id; this also posts a ContactInfoUpdatedTask with the
        // parsed name.
        setContactInfo(-1L, contactLookup.name)

        // Look up the contact for the calling number in the background
        if (!callingNumber.isNullOrEmpty()) {
            val thread = DivertPollThread(this, "TrackedCall-$callId ContactLookup")
            thread.start()
        }
    }

    /** Wall-clock time at which this call was created; CallNotifier shows the older call first. */
    fun getStartTime(): Long = m_StartTime

    /**
     * callDuration holds the elapsed-realtime stamp of the connect, so a call connected at 10,000
     * ms and read at 70,000 ms has a length of 60,000 ms; an unconnected call reports 0.
     */
    fun getCallLength(): Long {
        return if (m_Connected) SystemClock.elapsedRealtime() - callDuration else 0L
    }

    /**
     * Returns null when no contact id is known (-1) or the contact has no photo; decoding happens
     * under m_Lock, and the stream is closed once decoded.
     */
    fun getContactPhoto(): Bitmap? {
        synchronized(m_Lock) {
            if (mContactId != -1L) {
                val baseUri = ContactsContract.Contacts.CONTENT_URI
                val photoUri = ContentUris.withAppendedId(baseUri, mContactId)

                val photoStream = ContactsContract.Contacts.openContactPhotoInputStream(m_Context.contentResolver,
                        photoUri, false)

                if (null != photoStream) {
                    val bitmap = BitmapFactory.decodeStream(photoStream)
                    Closer.closeQuietly(photoStream)
                    return bitmap
                }
            }
        }

        return null
    }

    /**
     * Reports held when either the engine or holdState says so, and stores the answer in m_WasHeld
     * for the next call. Only a change from held to fully released stamps m_HoldDuration with the
     * current wall-clock time.
     */
    fun updateHeldState(): Boolean {
        val currentlyHeld = m_PJSIP.isHeld(callId)
        if (!currentlyHeld && !holdState.held && m_WasHeld) {
            GlobalContext.get().get<CallStatsService>()
            m_HoldDuration = System.currentTimeMillis()
        }
        return (currentlyHeld || holdState.held)
                .also {
                    m_WasHeld = it
                }
    }

    // this works through the post-dial part of the dial string, sending runs of digits
    // as DTMF, pausing, or asking the user before going on.
    fun processDialString() {
        // A null parser means there is no post-dial work, so the task does nothing.
        val dialParser = dialParser
        if (dialParser == null) {
            return
        }

        // Find the next step in the remaining dial string
        var state = PostDialParser.Action.END
        var digits: StringBuffer? = null
        try {
            // Reads one character per pass; running off the end throws IndexOutOfBoundsException,
            // which the catch treats as the end of the string. Example "12,3": the first run
            // collects "12" and stops at ',' after rewinding; the next run pauses; the next sends
            // "3"; the last run ends.
            while (true) {
                val c = dialParser.dialString[dialParser.position++]
                val type = if (PhoneNumberUtils.isReallyDialable(c)) {
                    PostDialParser.Action.DIAL
                } else if (PhoneNumberUtils.isStartsPostDial(c)) {
                    // Only ';', 'w' or 'W' maps to WAIT; any other post-dial start character is a
                    // PAUSE.
                    if (c == 'w' || c == 'W' || c == ';') PostDialParser.Action.WAIT else PostDialParser.Action.PAUSE
                } else {
                    // Characters that are neither dialable nor post-dial are dropped.
                    PostDialParser.Action.SKIP
                }
                if (type == PostDialParser.Action.WAIT || type == PostDialParser.Action.PAUSE) {
                    if (digits != null) {
                        // Send the digits collected so far and handle this character next time
                        dialParser.position--
                        dialParser.pendingDigits = digits.toString()
                        state = PostDialParser.Action.DIAL
                    } else {
                        state = type
                    }
                    break
                }
                if (type == PostDialParser.Action.DIAL) {
                    if (digits == null) {
                        digits = StringBuffer()
                    }
                    digits.append(c)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            if (digits != null) {
                dialParser.pendingDigits = digits.toString()
                state = PostDialParser.Action.DIAL
            } else {
                state = PostDialParser.Action.END
            }
        }

        // Each branch except END leads to another step. DIAL reposts m_DialTask after 200 ms per
        // digit (400 ms for "12"), PAUSE reposts after 3000 ms, and WAIT hands the rest to
        // PostDialDialogActivity instead of reposting.
        when (state) {
            PostDialParser.Action.WAIT -> // Ask the user before going on with the rest of the dial string
            {
                val intent = Intent(m_Context, PostDialDialogActivity::class.java)
                // position is already past the WAIT character, which was not rewound, so the
                // dialog gets only what follows it.
                val remaining = dialParser.dialString.substring(dialParser.position)
                m_Context.startActivity(intent.putExtra("dial string", remaining).putExtra("CALL_ID", callId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            PostDialParser.Action.PAUSE -> // Wait before the next step
            {
                m_Handler.postDelayed(m_DialTask, DEFAULT_DTMF_DELAY.toLong())
            }
            PostDialParser.Action.DIAL -> // Send the DTMFs
            {
                val dtmfs = dialParser.pendingDigits
                dialParser.pendingDigits = null
                m_PJSIP.sendDTMF(callId, dtmfs)
                // Wait for all the DTMFs to play
                m_Handler.postDelayed(m_DialTask, (dtmfs!!.length * DTMF_DURATION).toLong())
            }
            else -> {
            }
        }
    }

    /** The engine's state code for the call (mState). */
    val state: Int
        get() = mState

    /** Held, whether by the user, by the app or by a cell call. */
    val isOnHold: Boolean
        get() = holdState.held

    val isMuted: Boolean
        get() = m_PJSIP.isMute(callId)

    /** Answers the call; true when the engine accepted the answer. */
    fun answer(): Boolean = m_PJSIP.answerCall(callId, null) == 0

    /**
     * Marks the rejection as local before telling the engine, so the later disconnect report skips
     * the missed-call notification.
     */
    fun rejectLocally() {
        m_LocalReject = true
        m_PJSIP.rejectCallNotBusy(callId)
    }

    // when a cell call interrupts this call, remember the audio route in use
    // so that it can be restored afterwards.
    fun recordAudioRoute() {
        savedAudioRoute = m_AudioRouteManager.currentRoute
        LOG.infoAll("Call interrupted by cell call, record last audio route as ", savedAudioRoute)
    }

    /**
     * Holds the route from recordAudioRoute until restoreAudioRoute consumes it; setHoldState also
     * checks it to see whether a route was recorded yet.
     */
    private var savedAudioRoute: AudioRoute? = null
    /**
     * Clears the saved route before posting, so two calls restore only once; the restore runs
     * after 1000 ms on m_Handler.
     */
    fun restoreAudioRoute() {
        if (savedAudioRoute != null) {
            LOG.infoAll("Restoring audio route ", savedAudioRoute, " after interruption by cell call")
            val routeToRestore = savedAudioRoute
            savedAudioRoute = null
            m_Handler.postDelayed(RestoreAudioRouteTask(this, routeToRestore!!), 1000)
        }
    }

    /**
     * Returns true only for a disconnect report (status 6 or 100). The connect block must run
     * before mState is overwritten, because it compares the new status with the previous one so
     * that it fires only on the first CONFIRMED report.
     */
    fun onCallStateChanged(lastStatus: Int, lastStatusText: Int, mediaFlags: Int, statistics: Bundle?, isOnlyCall: Boolean): Boolean {
        var notify = false

        // Media flags are replaced on every report, not only on transitions.
        m_MediaFlags = mediaFlags

        if (lastStatus == CALL_STATE_CONFIRMED && mState != CALL_STATE_CONFIRMED) {
            // record the connect time
            callDuration = SystemClock.elapsedRealtime()

            // m_Connected stays true from here on and drives getCallLength, the missed-call
            // decision and end-of-call analytics.
            m_Connected = true
            GlobalContext.get().get<CallStatsService>()
            m_HoldDuration = System.currentTimeMillis()

            // Briefly bind to the app service
            val intent = Intent(m_Context, AppService::class.java)
            // Binds with BIND_AUTO_CREATE and unbinds once the service has connected.
            m_Context.bindService(intent, m_ServiceConnection, Context.BIND_AUTO_CREATE)

            // Created once per connect; the disconnect path removes it from m_Handler.
            m_QualityMonitor = CallQualityMonitor(m_Context, m_Handler, this)

            val params = mAnalytics.newParams(m_Context)
            mAnalytics.addCallStats(params, m_QualityMonitor!!.qualityStats)


            // record the remote and local numbers according to the call direction
            if (isIncoming) {
                if (null != callingNumber) {
                    params.put("Calling DN", callingNumber)
                }
                params.put("Called DN", localURI)
            } else {
                if (null != callingNumber) {
                    params.put("Called DN", callingNumber)
                }
                params.put("Calling DN", localURI)
            }
            params.put("cid", m_SipCallId)

            val tracker = GlobalContext.get().get<AnalyticsTracker>()
            tracker.dispatch("Call connected", params, m_Trail, true)

            callStateMonitor.onCallConnected()
        }

        mState = lastStatus

        LOG.infoAll("LastStatus ", lastStatusText)
        // Example: status text 183 on an outgoing call sets the flag; 200, or any incoming call,
        // clears it.
        isOnlyCallDisplay = lastStatusText in 180..189 && !isIncoming
        if (lastStatus == CALL_STATE_DISCONNECTED || lastStatus == 100) {
            notify = true
            LOG.infoAll("Call state disconnected - last status: ", lastStatusText, " is only call ", isOnlyCall, " for tracked call ", this)

            // The partner's unmerge also resets this call's hold state and clears its link back
            // here; the link on this side is then cleared as well.
            if (mMergedCall != null) {
                mMergedCall!!.unmerge()
                mMergedCall = null
            }

            // Only calls that reached CONFIRMED report a disconnect to the state monitor, matching
            // the earlier onCallConnected.
            if (m_Connected) {
                callStateMonitor.onCallDisconnected()
            }

            val completedElsewhere = statistics != null &&
                    statistics.getBoolean("EXTRA_CALL_COMPLETED_ELSEWHERE", false)

            // Must run before the tone and missed-call checks below, which read mCallType.
            updateCallType(completedElsewhere)

            // Play an end of call tone unless the call was waiting, uplifted to a meeting,
            // missed or completed elsewhere
            if (!m_Waiting && m_DTMFTone != null && !isSuppressed
                    && mCallType != CALL_TYPE_MISSED && !completedElsewhere) {
                // Integer division picks 95 for status texts 200 to 399 and 94 otherwise; 486 /
                // 200 is 2, so a 486 plays 94.
                val sound = if (lastStatusText / 200 == 1) 95 else 94
                m_DTMFTone!!.startTone(sound)
            }

            // A status text outside 200..399, other than -1, with a known SIP call id is recorded
            // as a failure; an outgoing call that never connected also sends a Call failed
            // analytic.
            if (lastStatusText / 200 != 1 && lastStatusText != -1 && m_SipCallId != null) {
                val failure = "${DiagnosticHistory.formatCallId(m_SipCallId)} $lastStatusText"
                DiagnosticHistory.FAILED_CALLS.record(failure)
                if (!isIncoming && !m_Connected) {
                    LOG.info("Making call failed analytic")
                    val sipError = lastStatusText
                    val params = mAnalytics.newParams(m_Context)
                    params.put("cid", m_SipCallId)
                    params.put("err", "SIP")
                    params.put("sip", sipError)
                    params.put("dir", "out")
                    GlobalContext.get().get<AnalyticsTracker>().dispatch("Call failed", params, null, false)
                }
            }

            // Stop the quality monitor
            m_QualityMonitor?.let {
                m_Handler.removeCallbacks(it)
                m_QualityMonitor = null
            }

            // Stops any pending post-dial step, so no DTMF is sent after the disconnect.
            m_Handler.removeCallbacks(m_DialTask)

            val callInMeeting = if (m_AudioControl != null) m_AudioControl.isInMeeting else false

            // A missed call gets a notification unless it was rejected here. Otherwise the quality
            // check runs only when the call is the only call and is not being transferred, not
            // suppressed and not in a meeting.
            if (mCallType == CALL_TYPE_MISSED) {
                LOG.infoAll("Missed call - send notification localReject=", m_LocalReject)
                if (!m_LocalReject) {
                    // send a missed call notification
                    synchronized(m_Lock) {
                        mMissedNotified = true

                        GlobalContext.get().get<CallLogService>().notifyMissedCall(localURI, m_SipCallId, displayName, m_StartTime, false)
                    }
                }
            } else if (!m_PJSIP.isTransferringCall(callId) && isOnlyCall && !isSuppressed && !callInMeeting) {
                GlobalContext.get().get<AccountConfig>()

                var biggestProblem: QualityProblem? = null

                // Walks QualityProblem in declaration order and keeps the first problem whose
                // event was seen, so if two problems' events were both seen, the one declared
                // earlier wins; with no events nothing is chosen.
                run {
                    val unwanted = m_QualityEvents

                    val sortedEvents = QualityProblem.values() // sorted by importance
                    if (unwanted.isNotEmpty()) {
                        var i = 0
                        while (i < sortedEvents.size && biggestProblem == null) {
                            val reason = sortedEvents[i]
                            if (unwanted.contains(reason.event)) {
                                biggestProblem = reason
                            }
                            ++i
                        }
                    }
                }

                if (biggestProblem == null) {
                    CallQualityActivity.LOG.info("No quality problems detected during call")
                } else {
                    CallQualityActivity.LOG.info("Highest importance quality problem detected was $biggestProblem")
                }

                // The activity is shown only when a problem was found and m_HasAudio is false;
                // with audio present, the problem is only logged.
                if (biggestProblem != null && !m_HasAudio) {
                    // launch a quality activity.
                    LOG.info("Call being ended reported bad quality")

                    val intent = Intent(m_Context, CallQualityActivity::class.java)
                            .putExtra("QualityProblem", biggestProblem)
                            .putExtra("HadAudio", m_HasAudio)
                            .putExtra("RemoteNumber", callingNumber)

                    LOG.infoAll("Starting end of call activity with intent ", intent)
                    m_Context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }

            m_PJSIP.clearTransferringState(callId)

            // Runs after updateCallType, so the history row carries the final type.
            logCallRecord()

            // don't report zero-length calls.
            // don't report calls that never connected either.
            val callLength = getCallLength().toInt()
            // statistics must be present too; a disconnect without a Bundle sends no Call ended
            // analytic.
            if (statistics != null && callLength != 0 && m_Connected) {
                val params = mAnalytics.newParams(m_Context)

                // Any mCallType other than incoming or outgoing is reported as "missed".
                val direction = if (mCallType == CALL_TYPE_INCOMING) "in" else if (mCallType == CALL_TYPE_OUTGOING) "out" else "missed"
                params.withParam("dir", direction)
                if (!m_HasAudio) {
                    params.withParam("ml", 1)
                }
                // Without CALL_STATS the event still goes out with the direction and the
                // missing-audio flag, but with no media, length or id fields.
                val stats = statistics.getParcelable<CallMediaStats>("CALL_STATS")
                if (null != stats) { // media stats
                    mAnalytics.addMediaStats(params, stats)
                    params.withParam("cid", stats.mCallId)
                    params.withParam("len", callLength)

                    val rxMedia = stats.rx
                    // The last argument is 0 for the receive side and 1 for the send side.
                    mAnalytics.addRtcpStats(params, stats, rxMedia, 0)

                    val txMedia = stats.tx
                    mAnalytics.addRtcpStats(params, stats, txMedia, 1)
                }

                val tracker = GlobalContext.get().get<AnalyticsTracker>()
                tracker.dispatch("Call ended", params, m_Trail, true)
            } else {
                LOG.info("Not logging any end of call analytics")
            }
        }

        return notify
    }

    /**
     * Records the audio route for a cell-call hold if none is saved yet. holdState changes only
     * when the engine accepts, but the state monitor is told either way.
     */
    fun setHoldState(newState: CallHoldState) {
        if (newState == CallHoldState.HELD_CELL && savedAudioRoute == null) {
            // record the audio route now so that it can be restored after the cell call.
            LOG.info("Call held due to cell call " + "but we have not recorded audio route, so record now.")
            recordAudioRoute()
        }
        // The local state changes only when PJSUA accepts the change.
        if (m_PJSIP.setHold(callId, newState.held)) {
            holdState = newState
            // Refreshes m_WasHeld, so that the next updateHeldState can detect the release from
            // this hold.
            updateHeldState()
        }

        callStateMonitor.onHoldChanged()
    }

    /**
     * Waiting can only be set on an incoming call still in setup; any other call, or wait=false,
     * clears it.
     */
    fun setWaiting(wait: Boolean) {
        m_Waiting = wait && isIncoming && isIncomingSetup
    }

    /**
     * recurse is true only for the outer call. The partner is described with false and prints only
     * the SIP call id of its own partner, so two calls pointing at each other do not recurse
     * forever.
     */
    fun describe(recurse: Boolean): String {
        val merged = if (mMergedCall == null) null else if (recurse) mMergedCall!!.describe(false) else mMergedCall!!.m_SipCallId

        return StringBuilder("<TrackedCall@").append(hashCode())
                .append("[HoldStatus:").append(holdState)
                .append(",SipCallId:").append(m_SipCallId)
                .append(",MergedCall:").append(merged)
                .append(",UpliftedToMeeting:").append(isSuppressed)
                .append(",Incoming:").append(isIncoming)
                .append(",HasConnected:").append(m_Connected)
                .append(",ConnectTime:").append(callDuration)
                .append(",Type:").append(mCallType)
                .append(",LocalReject:").append(m_LocalReject)
                .append(",Id:").append(callId)
                .append(",Waiting:").append(m_Waiting).append("]>;")
                .toString()
    }

    /**
     * Sets both calls active and clears both links before asking the engine to unmerge; with no
     * partner, only the engine unmerge runs.
     */
    fun unmerge() {
        LOG.infoAll("Unmerging call: ", this)
        val merged = mMergedCall
        if (merged != null) {
            val active = CallHoldState.ACTIVE
            setHoldState(active)
            merged.setHoldState(active)
            merged.mMergedCall = null
        }
        mMergedCall = null
        m_PJSIP.unmergeCall(callId)
    }

    override fun toString(): String {
        return describe(true)
    }

    /**
     * Takes m_Lock for the update; displayName re-enters the same lock, which JVM monitors allow.
     * A re-sent notification passes true where the first one passed false. showAlert is true only
     * for an incoming call while the app is in the background.
     */
    fun setContactInfo(id: Long, name: String?) {
        synchronized(m_Lock) {
            mContactId = id
            mContactName = name
            // If the missed call notification has already been sent, send it again
            // with the new caller details.
            if (mMissedNotified) {
                GlobalContext.get().get<CallLogService>().notifyMissedCall(localURI,
                        m_SipCallId,
                        displayName,
                        m_StartTime,
                        true)
            }
        }

        val showAlert = isIncoming && !m_ForegroundTracker.isForeground

        m_Handler.post(ContactInfoUpdatedTask(this, showAlert))
    }

    /**
     * An incoming call that never connected and was not completed elsewhere counts as missed; an
     * outgoing call is always outgoing, whether or not it connected.
     */
    fun updateCallType(completedElsewhere: Boolean) {
        if (!isIncoming) {
            mCallType = CALL_TYPE_OUTGOING
        } else {
            // This is an incoming call
            if (!m_Connected && !completedElsewhere) {
                // If it never connected then consider it as missed.
                mCallType = CALL_TYPE_MISSED
            } else {
                mCallType = CALL_TYPE_INCOMING
            }
        }
    }

    /**
     * duration is in milliseconds from getCallLength and is 0 for calls that never connected;
     * datetime is the wall-clock creation time.
     */
    fun logCallRecord() {
        // Write to the call history.
        val callLog = m_Context.getFavouriteDao()

        // Sized for the seven columns put below.
        val params = ContentValues(7)
        params.put("mailbox_id", 0L)
        params.put("dn_dial", callingNumber)
        params.put("cp_name", mContactName)
        params.put("datetime", m_StartTime)
        params.put("duration", getCallLength())
        params.put("type", mCallType)
        params.put("is_server", 0)
        callLog.insert(params)
    }

    /**
     * DTMF_DURATION and DEFAULT_DTMF_DELAY are milliseconds passed to postDelayed; the CALL_STATE
     * codes are compared with mState, and the CALL_TYPE codes are written to the history row.
     */
    companion object {

        private const val DTMF_DURATION = 200
        private const val DEFAULT_DTMF_DELAY = 3000
        private const val CALL_STATE_NULL = 0
        private const val CALL_STATE_CALLING = 1
        private const val CALL_STATE_INCOMING = 2
        private const val CALL_STATE_EARLY = 3
        private const val CALL_STATE_CONFIRMED = 5
        private const val CALL_STATE_DISCONNECTED = 6
        private const val CALL_TYPE_INCOMING = 1
        private const val CALL_TYPE_OUTGOING = 2
        private const val CALL_TYPE_MISSED = 3
    }
}
