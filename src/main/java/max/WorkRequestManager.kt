package max

import android.content.Context
import android.content.Intent
import org.koin.core.component.KoinComponent
import java.util.HashSet

/**
 * Manages work as described by WorkRequests.
 */
class WorkRequestManager(private val engineContext: AppContext, mailbox: Mailbox, pat: String) : KoinComponent {
    private var retryCount = 0

    /**
     * Pending callback to notify of an error.
     */
    @JvmField
    var pendingErrorCallback: ZoomSdkManager.LoginCallback? = null

    /**
     * Pending call jump data.
     */
    private var pendingCallData: CallJumpData? = null

    /**
     * Pending callback to notify the jump completion status.
     */
    private var pendingCallback: CallJumpCallback? = null
    /** Contacts sent to the server in this session, for matching later uploads against. */
    @JvmField
    val contactMatcher = ContactMatcher()
    private var fileStore1 = ScheduleMeetingData()
    private val priorityMessageFactory = HashSet<String>()
    private val callProfile = CallProfileData()

    /**
     * The latest settings of this client from the server that should be shared across threads.
     */
    private val callInfo = ChangePasswordParams()

    /**
     * Security info to be shared across threads.
     */
    private val securityInfo = SecurityEmailRequest()
    private val aclState = SettingsUpdateRequest()

    /**
     * Contact info from client to be shared across threads.
     */
    private val contactsInfo = ContactsInfo()

    /**
     * Avatar info from client to be shared across threads.
     */
    private val avatarInfo = AvatarUploadRequest()

    /** The avatar kick data, read by the avatar work item. */
    val avatarRequests: AvatarUploadRequest
        get() = avatarInfo
    val sessionChecker = SessionChecker("Check Session")
    private val rhinoRequestData = RhinoRequestData(null, null, null)
    private val rhinoRequestData1 = RhinoRequestData(null, null, null)
    private val rhinoRequestData2 = RhinoRequestData(null, null, null)

    /** The kick data of the latest uplift execute (kick flag 2^30) and prepare (2^29) requests. */
    val upliftExecuteData: RhinoRequestData
        get() = rhinoRequestData
    val upliftPrepareData: RhinoRequestData
        get() = rhinoRequestData1
    /** The kick data of the latest call transfer request (kick flag 2^31). */
    val callTransferData: RhinoRequestData
        get() = rhinoRequestData2

    /**
     * Current profile settings that are set for the user.
     */
    private val profileInfo = ByodPrepareRequest(null, null)
    private val settingsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<AccountSettings>() }
    private val eventBusLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<BroadcastSender>() }
    private val callStatusLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<CallStatusRepository>() }

    /**
     * To be notified about changes in the ignored call set.
     */
    private val ignoredCallsReceiver = object : ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.IGNORED_CURRENT_CALLS_CHANGED") {
        override fun onReceive(context: Context, intent: Intent) {
            // This re-filters the last known list against the changed ignored set. Before any
            // status arrives it passes an empty array, which still broadcasts once.
            setCallStatuses(callStatuses ?: arrayOf())
        }
    }

    /**
     * Threads to run the work.
     */
    val mainThread: MailboxSyncThread
    private val cometThread: MailboxSyncThread
    private val ctdThread: MailboxSyncThread
    private val contactsThread: MailboxSyncThread
    private val callStateThread: MailboxSyncThread
    private val downloadThread: MailboxSyncThread
    val threads: Array<MailboxSyncThread>

    /**
     * List of currently active calls
     */
    private var callStatuses: Array<CallStatus>? = null

    /** The call statuses last broadcast, ignored calls left out; null before the first. */
    val currentCallStatuses: Array<CallStatus>?
        get() = callStatuses

    /**
     * True if all threads have been killed
     */
    private var killed = false

    init {
        LOG!!.info("Create WorkRequestManager for mailbox: $mailbox with PAT")
        val settings: AccountSettings = accountSettings
        var mainFlags: Long = 35030831113L // 2^35 + 2^29 + 2^27 + 2^12 + 2^3 + 2^0
        // The default mask already holds 2^12, so xor removes it. 2^1 is absent, so the xor below
        // adds it.
        if (!settings.isSmsEnabled && !settings.isVoicemailEnabled) mainFlags = mainFlags xor 0x1000

        if (settings.isCallBarringEnabled) mainFlags = mainFlags xor 0x2
        var contactsFlags: Long = 0
        // Contacts work starts empty unless call waiting is enabled. Here xor on zero just sets
        // these bits.
        if (settings.isCallWaitingEnabled) contactsFlags = contactsFlags xor 274945016864L // 2^38 + 2^26 + 2^10 + 2^5
        mainThread = engineContext.createSyncThread(mailbox, pat, this, "Main", true, mainFlags)
        // Comet work starts with 2^9 pending, the same bit updateCometThreads adds.
        cometThread = engineContext.createSyncThread(mailbox, pat, this, "Comet", false, 512)
        ctdThread = engineContext.createSyncThread(mailbox, pat, this, "CTD", false,  /* Nothing by default */0)
        contactsThread = engineContext.createSyncThread(mailbox, pat, this, "Contacts", false, contactsFlags)
        callStateThread = engineContext.createSyncThread(mailbox, pat, this, "CallState", false,  /* Nothing by default */0)
        // Only the contacts thread gets an explicit priority.
        contactsThread.priority = 1
        downloadThread = engineContext.createSyncThread(mailbox, pat, this, "Download", false,  /* Nothing by default */0)
        threads = arrayOf(mainThread, cometThread, ctdThread, contactsThread, callStateThread, downloadThread)
        ignoredCallsReceiver.register(engineContext)
    }

    /** The kick data of the latest outgoing caller ID change (kick flag 2^33). */
    val settingsUpdateValue: SettingsUpdateRequest
        get() = aclState

    /** The kick data of the latest BYOD prepare-for-call request (kick flag 2^32). */
    val byodPrepareValue: ByodPrepareRequest
        get() = profileInfo

    /** The kick data of the latest CTD call (kick flag 2^8). */
    val callProfileValue: CallProfileData
        get() = callProfile

    /** The kick data of the latest meeting schedule request. */
    val scheduleMeetingValue: ScheduleMeetingData
        get() = fileStore1

    /** How many of this manager's threads have work flags waiting. */
    val pendingRequestCount: Int
        get() = threads.count { it.pendingWorkFlags != 0L }

    /**
     * Takes the pending call jump and its callback, leaving none pending, or null when no jump
     * is pending.
     */
    fun takeCallJump(): Pair<CallJumpData, CallJumpCallback?>? {
        val data = pendingCallData ?: return null
        val callback = pendingCallback
        pendingCallData = null
        pendingCallback = null
        return Pair(data, callback)
    }

    fun getCallInfoValue(): ChangePasswordParams {
        return callInfo
    }

    fun getSecurityInfoValue(): SecurityEmailRequest {
        return securityInfo
    }

    val accountSettings: AccountSettings
        get() = settingsLazy.value

    fun pruneCallStatuses(newCallStatuses: Array<CallStatus>) {
        // Only keep the ignored call IDs that still belong to a current call, then
        // update the call status
        val callStatusRepository: CallStatusRepository = callStatusLazy.value
        val callIdsForCallsWithRequests = callStatusRepository.callIds
        val newCallIds = newCallStatuses.asIterable().map { it.callId }
        // IDs of calls no longer reported are dropped, so the ignored set only tracks live calls.
        // It is pruned before setCallStatuses filters with it.
        callStatusRepository.callIds = callIdsForCallsWithRequests.filter { newCallIds.contains(it) }.toSet()
        setCallStatuses(newCallStatuses)
    }

    /**
     * Start a call jump given some call jump data / parameters and a callback
     * to notify the result.
     */
    fun startCallJump(callData: CallJumpData, callback: CallJumpCallback): Int {
        var callJumpResult: JumpResult
        val localLog: TaggedLogger = LOG!!
        callJumpResult = JumpResult.NO_RESPONSE
        var flags: Long = 0
        // Only the first pending jump sets kick flag 2^17, which applyFlags maps to main bit 2^20.
        // A later jump returns EXISTING and adds no jump work, yet its callback replaces the
        // pending one.
        if (pendingCallData == null) {
            localLog.info("No existing call jump in progress")
            pendingCallData = callData
            flags = 131072.toLong() // 2^17
        } else {
            localLog.info("Existing call jump in progress")
            callJumpResult = JumpResult.EXISTING
        }
        pendingCallback = callback
        // This also runs with flags 0, which adds no work but still wakes every thread.
        applyFlags(flags, false)
        return callJumpResult.ordinal
    }

    /**
     * Kick off an immediate thread to do work.
     *
     * @param flags The flags indicating what type of work is being kicked off
     * @param data  Associated data with the kick
     */
    fun kick(flags: Long, data: SettingsCallbacks): SettingsCallbacks {
        var localFlags = flags
        val localLoggerMessage = "Kick(" + localFlags.toString(16) + ") for " + data.javaClass.toString()
        // Kick data is copied into the shared object under its lock before applyFlags wakes the
        // threads. It is copied only when the matching flag bit is set; otherwise it is ignored.
        if (data is ChangePasswordParams) {
            if (localFlags and 8192L != 0L) { // 2^13
                synchronized(callInfo) {
                    // Save kick data
                    callInfo.oldPassword = data.oldPassword
                    callInfo.newPassword = data.newPassword
                    callInfo.type = data.type
                }
            }
        } else if (data is SecurityEmailRequest) {
            if (localFlags and 134217728L != 0L) { // 2^27
                synchronized(securityInfo) {
                    // Save kick data
                    securityInfo.securityEmail = data.securityEmail
                    securityInfo.allowEmailLogin = data.allowEmailLogin
                    securityInfo.password = data.password
                    securityInfo.setCallback(data.sendCallback)
                }
            }
        } else if (data is AvatarUploadRequest) {
            if (localFlags and 268435456L != 0L) { // 2^28
                synchronized(avatarInfo) {
                    avatarInfo.avatar = data.avatar
                    avatarInfo.setCallback(data.sendCallback)
                }
            }
        } else if (data is ContactsInfo) {
            updateContacts(localFlags, data)
        } else if (data is CallProfileData) {
            // updateCallProfile can clear 0x100 when callProfile is empty. applyFlags then sets
            // neither main bit 2^15 nor CTD bit 2^14.
            localFlags = updateCallProfile(localFlags, data)
        } else if (data is RhinoRequestData) {
            updateItems(localFlags, data)
        } else if (data is ByodPrepareRequest) {
            updateProfile(localFlags, data)
        } else if (data is SettingsUpdateRequest) {
            updateSettings(localFlags, data)
        } else if (localFlags and 8388608L != 0L) { // 2^23
            synchronized(sessionChecker) {
                sessionChecker.setCallback(data.sendCallback)
            }
        }
        applyFlags(localFlags, false)
        return callProfile
    }

    fun applyFlags(flags: Long, clear: Boolean = false) {
        var modifiedFlags = flags

        // Map flags to main thread
        synchronized(mainThread) {
            var workFlags: Long = 0
            // Each kick bit sets its own main-thread bit. For example, kick flags 1 + 16 give main
            // bits 1 + 64 = 65.
            if (flags and 16384L != 0L) {
                workFlags = workFlags xor 34896609288L
            } // 2^35 + 2^29 + 2^3
            if (flags and 1L != 0L) workFlags = workFlags or 1L // 2^0
            if (flags and 16L != 0L) workFlags = workFlags or 64L // 2^6
            if (flags and 2L != 0L) workFlags = workFlags or 2L // 2^1
            if (flags and 8L != 0L) workFlags = workFlags or 256L // 2^8
            if (flags and 64L != 0L) workFlags = workFlags or 8192L // 2^13
            if (flags and 1048576L != 0L) workFlags = workFlags or 16777216L // 2^24
            if (flags and 131072L != 0L) workFlags = workFlags or 1048576L // 2^20 - jump start
            if (flags and 256L != 0L) workFlags = workFlags or 32768L // 2^15
            // Order matters here: this clears the 2^8 that flag 8 set above, so flag 4096 wins
            // over flag 8.
            if (flags and 4096L != 0L) workFlags = workFlags and 256L.inv() or 65536L // 2^16
            if (flags and 128L != 0L) workFlags = workFlags or 134217728L or 4096L // 2^27 + 2^12
            if (flags and 8192L != 0L) workFlags = workFlags or 131072L // 2^17
            if (flags and 134217728L != 0L) workFlags = workFlags or 2147483648L // 2^31
            if (flags and 268435456L != 0L) workFlags = workFlags or 128L // 2^7
            if (flags and 262144L != 0L) workFlags = workFlags or 4194304L // 2^22
            if (flags and 524288L != 0L) workFlags = workFlags or 8388608L // 2^23
            if (flags and 2097152L != 0L) workFlags = workFlags or 16L // 2^4
            if (flags and 4194304L != 0L) workFlags = workFlags or 33554432L // 2^25
            if (flags and 8388608L != 0L) workFlags = workFlags or 32L // 2^5
            if (flags and 33554432L != 0L) workFlags = workFlags or 268435456L // 2^28
            if (flags and 67108864L != 0L) workFlags = workFlags or 1073741824L // 2^30
            if (flags and 536870912L != 0L) workFlags = workFlags or 8589934592L // 2^33
            if (flags and 1073741824L != 0L) workFlags = workFlags or 4294967296L // 2^32
            if (flags and 0x80000000L != 0L) workFlags = workFlags or 17179869184L // 2^34
            if (flags and 0x100000000L != 0L) workFlags = workFlags or 68719476736L // 2^36
            if (flags and 0x200000000L != 0L) workFlags = workFlags or 137438953472L // 2^37
            // With clear, the mapped bits are removed from pending work instead of added. The
            // thread is woken either way.
            if (clear) {
                mainThread.pendingWorkFlags = workFlags.inv() and mainThread.pendingWorkFlags
            } else {
                mainThread.pendingWorkFlags = workFlags or mainThread.pendingWorkFlags
            }

            // Ensure we run the work, in case it's not currently running.
            mainThread.wakeUp()
        }
        synchronized(downloadThread) {
            // Kick flag 2^2 maps directly to download bit 2^2, and no other flag adds work to this
            // thread.
            var value = if (flags and 4L != 0L) 4L else 0.toLong()
            if (clear) {
                downloadThread.pendingWorkFlags = value.inv() and downloadThread.pendingWorkFlags
            } else {
                downloadThread.pendingWorkFlags = value or downloadThread.pendingWorkFlags
            }

            // Ensure we run the work, in case it's not currently running.
            downloadThread.wakeUp()
        }
        synchronized(contactsThread) {
            // Kick flag 2^24 maps to 2^38 + 2^26, and kick flag 2^5 maps to 2^10.
            val otherFlags = (if (flags and 16777216L != 0L) 274945015808L else 0L) or (if (flags and 32L != 0L) 1024L else 0L) // 2^38 + 2^26
            // This parses as (otherFlags or 2048) and not 1024. Flag 2048 sets 2^11 and cancels
            // the 2^10 that flag 32 asks for, so flags 32 + 2048 give 2048.
            val updateFlags = if (flags and 2048L != 0L) otherFlags or 2048L and 1024L.inv() else otherFlags
            if (clear) {
                contactsThread.pendingWorkFlags = updateFlags.inv() and contactsThread.pendingWorkFlags
            } else {
                contactsThread.pendingWorkFlags = updateFlags or contactsThread.pendingWorkFlags
            }

            contactsThread.wakeUp()
        }
        // Kick flag 2^8 drives both main bit 2^15 and CTD bit 2^14.
        val comet = flags and 256L != 0L
        synchronized(ctdThread) {
            var workFlags: Long = 0
            if (comet) {
                workFlags = 16384L // 2^14
            }

            // Ensure we wake to notify we have pending work.
            ctdThread.pendingWorkFlags = workFlags or ctdThread.pendingWorkFlags
            ctdThread.wakeUp()
        }
        updateCallState(flags)

        // This method and updateCallState read the raw kick flags, not the mapped bits.
        updateCometThreads(modifiedFlags)
    }

    fun updateProfile(flags: Long, profile: ByodPrepareRequest) {
        if (flags and 0x100000000L != 0L) {
            synchronized(profileInfo) {
                profileInfo.callback = profile.callback
                profileInfo.number = profile.number
            }
        }
    }

    fun updateContacts(flags: Long, contacts: ContactsInfo) {
        if (flags and 1048576L != 0L) {
            synchronized(contactsInfo) {
                contactsInfo.f = contacts.f
                contactsInfo.e = contacts.e
                contactsInfo.d = contacts.d
                contactsInfo.notifyChanged(contacts.snapshot())
            }
        }
    }

    fun updateCallProfile(flags: Long, callProfileData: CallProfileData) : Long {
        var currentFlags = flags
        if (currentFlags and 256L != 0L) {
            synchronized(callProfile) {
                // The kick's data is saved only when it holds a call, and b and e are reset.
                // Otherwise both the flag and the incoming data are dropped.
                if (!callProfileData.isEmpty) {
                    // Save kick data
                    callProfile.d = callProfileData.d
                    callProfile.c = callProfileData.c
                    callProfile.b = false
                    callProfile.e = null
                } else {
                    // Drop the flag and ignore the kick data
                    currentFlags = currentFlags and 0x100L.inv()
                }
            }
        }
        return currentFlags
    }

    fun updateSettings(flags: Long, settings: SettingsUpdateRequest) {
        if (flags and 0x200000000L != 0L) {
            synchronized(aclState) {
                aclState.outgoingCallerId = settings.outgoingCallerId
                aclState.setCallback(settings.sendCallback)
            }
        }
    }

    fun updateCallState(flags: Long) {
        synchronized(callStateThread) {
            var workFlags: Long = 0
            // Kick flag 2^16 maps to call-state bit 2^19. With no match the thread is still woken.
            if (flags and 65536L != 0L) {
                workFlags = 524288L // 2^19
            }
            callStateThread.pendingWorkFlags = workFlags or callStateThread.pendingWorkFlags
            callStateThread.wakeUp()
        }
    }

    fun updateItems(flags: Long, requestData: RhinoRequestData) {
        if (flags and 0x40000000L != 0L) {
            synchronized(rhinoRequestData) {
                // Save kick data
                rhinoRequestData.meetingCorrelator = requestData.meetingCorrelator
                rhinoRequestData.kickCallback = requestData.kickCallback
                rhinoRequestData.grCorrelator = requestData.grCorrelator
            }
        }
        if (flags and 0x20000000L != 0L) {
            synchronized(rhinoRequestData1) {
                // Save kick data
                rhinoRequestData1.meetingCorrelator = requestData.meetingCorrelator
                rhinoRequestData1.kickCallback = requestData.kickCallback
                rhinoRequestData1.grCorrelator = requestData.grCorrelator
            }
        }
        if (flags and 0x80000000L != 0L) {
            synchronized(rhinoRequestData2) {
                // Save kick data
                rhinoRequestData2.meetingCorrelator = requestData.meetingCorrelator
                rhinoRequestData2.kickCallback = requestData.kickCallback
                rhinoRequestData2.grCorrelator = requestData.grCorrelator
            }
        }
    }

    /**
     * Wake the comet and other threads for a set of work flags.
     * @param flags the set of work flags
     */
    fun updateCometThreads(flags: Long) {
        // Either 2^9 or 2^10 adds comet bit 2^9 and wakes comet, CTD and call state. Only 2^9 also
        // wakes contacts and download, without adding work bits.
        if (flags and 1536L != 0L) { // 2^10 + 2^9

            // Flag the comet thread with comet work
            synchronized(cometThread) {
                cometThread.pendingWorkFlags = cometThread.pendingWorkFlags or 512L // 2^9
                cometThread.wakeUp()
            }

            synchronized(ctdThread) {
                ctdThread.wakeUp()
            }

            synchronized(callStateThread) { callStateThread.wakeUp() }
        }
        if (flags and 512L != 0L) { // 2^9
            synchronized(contactsThread) { contactsThread.wakeUp() }
            synchronized(downloadThread) { downloadThread.wakeUp() }
        }
    }

    /**
     * Request the exit of all threads associated with this work request manager
     *
     * @param wait Passed on to each thread's exit request
     */
    fun killAllThreads(wait: Boolean) {
        LOG!!.info("Asked to kill all threads, killed=$killed, wait=$wait")
        // The killed flag makes repeat calls no-ops, so the receiver is unregistered once. An
        // interrupt on one thread is logged, and the remaining threads are still asked to exit.
        if (!killed) {
            killed = true
            for (thread: MailboxSyncThread in threads) {
                try {
                    thread.kill(wait)
                } catch (e: InterruptedException) {
                    LOG!!.error("Interrupted while killing thread $thread")
                }
            }

            // Unregister the ignored calls receiver
            ignoredCallsReceiver.unregister(engineContext)
        }
    }

    /**
     * Notify the pending error callback, if any, of an error and clear it.
     */
    fun onError(error: String) {
        val callback: ZoomSdkManager.LoginCallback? = pendingErrorCallback
        callback?.onError(error)
        // The callback is cleared after one notification, so it is notified at most once.
        pendingErrorCallback = null
    }

    /**
     * The Zoom settings were reset (no token from the server): the pending login callback, if any,
     * is told of a server error and cleared, as in onError.
     */
    fun resetZoomSettings(source: SettingsSource) {
        val callback: ZoomSdkManager.LoginCallback? = pendingErrorCallback
        callback?.onResult(MeetingErrorType.SERVER)
        pendingErrorCallback = null
    }

    /**
     * Set a list of outstanding call statuses
     */
    fun setCallStatuses(newStatuses: Array<CallStatus>) {
        // Filter out ignored calls
        val callStatusRepository: CallStatusRepository = callStatusLazy.value
        val ignoredCallIds = callStatusRepository.callIds
        val currentCallsForDisplay = newStatuses.asIterable().filterNot { ignoredCallIds.contains(it.callId) }.toTypedArray()

        // If statuses have changed, broadcast the summary
        if (!callStatuses.contentEquals(currentCallsForDisplay)) {
            LOG!!.info("Call status has changed")
            if (currentCallsForDisplay.isNotEmpty()) currentCallsForDisplay.toList().toString()
            callStatuses = currentCallsForDisplay
            val callStatusIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_STATUS")
            callStatusIntent.putExtra("CallStatus", callStatuses)
            eventBusLazy.value.sendBroadcast(callStatusIntent)
        } else {
            LOG!!.info("No call status change")
        }
    }

    /**
     * Handle the arrival of a priority message.
     *
     * @param prevMsgIdentifier The identifier stored on the download thread.
     * @param checkForMissedMsgs Flag indicating whether or not the stored
     * message should be looked up.
     */
    fun onPriorityMessage(prevMsgIdentifier: Long, checkForMissedMsgs: Boolean) {

        // Everything here, including the closing applyFlags(4) that adds download bit 2^2, runs
        // under this thread's lock. JVM monitors are reentrant, so locking the same thread object
        // again inside applyFlags does not block.
        synchronized(downloadThread) {
            downloadThread.lastSyncEndMs = prevMsgIdentifier

            // -1 means no identifier. The stored message is looked up only when both identifiers
            // are known and differ. If it is not found, the end marker is reset to -1.
            if (downloadThread.lastSyncStartMs != -1L && prevMsgIdentifier != -1L && downloadThread.lastSyncStartMs != prevMsgIdentifier) {
                if (checkForMissedMsgs) {
                    val messageLoader: MessageLoader = engineContext.getMailboxCacheManager().getOrCreateCache()
                    try {
                        val priorityMessageBody: Message = messageLoader.load(downloadThread.lastSyncEndMs)
                        if (!priorityMessageBody.isDownloaded) {
                            downloadThread.logger.debug("Need to download the priority message")
                        }
                    } catch (mnfe: MessageNotFoundException) {
                        downloadThread.logger.error("Priority message not found, discarding it")
                        downloadThread.lastSyncEndMs = -1
                    }
                }
            }

            // Kick the download work
            downloadThread.workRequestManager.applyFlags(4)
        }
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(WorkRequestManager::class.java)
    }
}
