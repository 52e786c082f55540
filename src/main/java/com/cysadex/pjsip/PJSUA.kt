/*
 * Wraps a native SIP user-agent library, PJSUA, behind JNI calls. Loading the companion loads the
 * shared libraries, and creating an instance runs nativeInit with audio settings; configure and
 * register then do nothing until setPPSData has supplied valid PPS data. Once destroy has set the
 * destroyed flag, each call-control method returns a fixed default instead of calling native code.
 * Native callbacks turn registration, transport, call and media events into Intents sent through
 * the app broadcaster, and call-state Intents also through LocalBroadcastManager. Connect times
 * are kept per call id, and the latest SIP Call-ID is persisted through AccountTypes.
 */
package com.cysadex.pjsip

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import androidx.core.content.getSystemService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import max.AccountTypes
import max.AppContext
import max.AudioConfig
import max.AudioProperties
import max.BrandingUtils
import max.DiagnosticHistory
import max.CallTracker
import max.CrashHandler
import max.DeviceIdentity
import max.FileLogger
import max.LogDispatcher
import max.NetworkRepository
import max.PhoneNumberFormatter
import max.RemoteNumberParser
import max.RtpLogger
import max.SipLogger
import max.TaggedLogger
import max.CallSession
import max.TtsSoundFileCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Takes the AppContext that supplies assets, files, system services, RTP loggers, the app
 * broadcaster and the CallTracker; Koin supplies the remaining collaborators through the lazy
 * properties below.
 */
class PJSUA(private val context: AppContext) : KoinComponent {

    /**
     * Resolved from Koin on first use, so constructing the engine does not require these bindings
     * to be ready yet.
     */
    private val networkRepository: NetworkRepository by lazy { get<NetworkRepository>() }
    private val brandingUtils: BrandingUtils by lazy { get<BrandingUtils>() }
    private val localBroadcastManager: LocalBroadcastManager by lazy { get<LocalBroadcastManager>() }
    /**
     * Indexed directly by native call id, and its size is MAX_CALLS (2), so only ids 0 and 1 fit;
     * on_call_state writes it and getCallConnectTime reads it.
     */
    private val callConnectTime = LongArray(Companion.MAX_CALLS)
    /**
     * Both RTP loggers are filled in by the first init block below, which runs before any later
     * property initializer.
     */
    private val audioRtpLogger: RtpLogger
    private val videoRtpLogger: RtpLogger
    /**
     * Written only through setDestroyed; once true, every method here that checks it skips native
     * code and returns its default.
     */
    private var destroyed = false

    /**
     * Null until setPPSData; configure and register do nothing while it is null or invalid, and
     * transferCall and on_incoming_call dereference it with !!, so they need it set first.
     */
    private var ppsData: PPSData? = null

    /**
     * Holds the id of the call being blind-transferred; 0xdead is both its starting value and the
     * value clearTransferringState restores, so isTransferringCall matches only a call id equal to
     * the stored one.
     */
    private var transferringCall = 0xdead
    /**
     * Guards writes to destroyed and the whole configure step, so nativeConfigure cannot start
     * while destroy is flipping the flag.
     */
    private val configLock = Any()
    // Looked up when a callback needs it: the SIP manager, and its call manager, can be destroyed
    // and made again while this engine lives on.
    private val callManager: CallTracker?
        get() = context.getCallTracker()

    /**
     * Property initializers and init blocks run in declaration order, so this block runs before
     * trustedCaFilePath, wakeLock, voiceFiles and the nativeInit block further down.
     */
    init {
        audioRtpLogger = context.getProcessor(RtpLogger.LogType.Audio)
        videoRtpLogger = context.getProcessor(RtpLogger.LogType.Video)
        // Hands the context to AudioDriver before nativeInit runs in the later init block.
        AudioDriver.setContext(context)
    }

    /**
     * Initialised when PJSUA is first loaded, so its init block loads the native libraries before
     * any instance can run nativeInit.
     */
    companion object : KoinComponent {
        /**
         * Sets the size of callConnectTime, and so the range of call ids it can hold.
         */
        private const val MAX_CALLS = 2
        @JvmField
        val log = TaggedLogger(PJSUA::class.java)
        private val WAKE_LOCK_TAG = PJSUA::class.java.name
        private const val TRUSTED_CA_FILE = "cacerts.pem"
        @JvmField
        var instance: PJSUA? = null
        /**
         * Null until the companion init block finishes, then true if every required library loaded
         * and false otherwise.
         */
        @JvmField
        var initializationSuccess: Boolean? = null
        /**
         * While false, the skipNativeCallIfUnitTest helpers and the init and destroy paths rethrow
         * UnsatisfiedLinkError instead of logging it.
         */
        private var isUnitTest: Boolean = false

        @Synchronized
        fun getActiveInstance(): PJSUA? {
            // Returns null both when no instance is stored and when the stored one has been
            // destroyed.
            return instance?.takeUnless { it.isDestroyed }
        }

        @JvmStatic
        @Synchronized
        fun getInstanceOrNull(): PJSUA? {
            return getActiveInstance()
        }

        /**
         * Builds the SIP User-Agent from a fixed prefix and the app version, adding the branded
         * suffix only when that resource is not empty.
         */
        fun buildUserAgent(): String {
            val brandingUtils = get<BrandingUtils>()
            val baseUserAgent = "Accession Android " + brandingUtils.getVersionName()
            val brandSuffix = brandingUtils.resources.getString(R.string.BRAND_SIP_USER_AGENT_SUFFIX)

            // For example, version "1.2" with suffix "X" gives the prefix, " 1.2", then " X"; with
            // an empty suffix the result ends at "1.2".
            return if (brandSuffix.isEmpty()) {
                baseUserAgent
            } else {
                baseUserAgent + ' ' + brandSuffix
            }
        }

        @JvmStatic
        fun isActiveCall(): Boolean {
            return hasActiveCall()
        }

        fun hasActiveCall(): Boolean {
            val pjsua: PJSUA? = getActiveInstance()
            // Without an active instance this answers false, without consulting any CallTracker.
            val isActiveCall: Boolean = pjsua?.isActiveCallInternal() ?: false

            log.info("Is active call: $isActiveCall")

            return isActiveCall
        }

        /**
         * The log field is declared above this block, so it is already set when the block logs a
         * failure.
         */
        init {
            // Libraries load one after another in this order, and the first required one that
            // fails skips all those after it.
            initializationSuccess = try {
                System.loadLibrary("stlport_shared")
                System.loadLibrary("webrtc_audio_preprocessing")
                System.loadLibrary("crypto")
                System.loadLibrary("ssl")
                System.loadLibrary("h264dec")
                System.loadLibrary("yuv")
                // MetaQR is optional: its own catch logs and carries on, so the outer result can
                // still be true.
                try {
                    System.loadLibrary("MetaQR")
                } catch (e: UnsatisfiedLinkError) {
                    // Shouldn't prevent using SIP altogether if MetaQR cannot be loaded
                    log.error("Failed to load MetaQR native library, proceeding regardless")
                }
                // The JNI wrapper is loaded last, after every library loaded before it.
                System.loadLibrary("pjsua-wrap")
                true
            } catch (e: UnsatisfiedLinkError) {
                log.error("Unable to load libraries - possibly unsupported chipset: " + e.message)
                false
            }
        }
    }

    /**
     * This lazy function reads the [TRUSTED_CA_FILE] from assets and writes it in local storage,
     * returning the file path if possible.
     */
    private val trustedCaFilePath: String? by lazy {
        // Runs once, on first access, which is when configure passes it to nativeConfigure; the
        // asset is copied into app-private storage, replacing any earlier copy.
        try {
            context.assets.open(TRUSTED_CA_FILE).use { inputStream ->
                context.openFileOutput(TRUSTED_CA_FILE, Context.MODE_PRIVATE).use { outputStream ->
                    val bufferSize = 8196
                    val buffer = ByteArray(bufferSize)
                    var count: Int
                    // Reads chunks until read returns -1 at end of stream, writing only the count
                    // bytes each read filled.
                    while (inputStream.read(buffer).also { count = it } != -1) {
                        outputStream.write(buffer, 0, count)
                    }
                }
            }
        } catch (e: IOException) {
            // A failed copy is logged but does not end the lazy block, so a file left by an
            // earlier run can still be used.
            log.errorWithStack("Failed to copy out trusted CA info", e)
        }
        // The path is returned only if the file exists in private storage, whether just copied or
        // already there; otherwise nativeConfigure receives null.
        if (context.getFileStreamPath(TRUSTED_CA_FILE)?.exists() == true) {
            context.getFileStreamPath(TRUSTED_CA_FILE)?.absolutePath
        } else {
            null
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off; wakeup and sleep are its only
     * users here.
     */
    private val wakeLock =
            context
                    .getSystemService<PowerManager>()!!
                    .newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK,
                            WAKE_LOCK_TAG
                    )
    /**
     * Supplies extracted sound files for transferCall's hold announcement.
     */
    private val voiceFiles = TtsSoundFileCache(context)

    /**
     * Runs the block and absorbs UnsatisfiedLinkError only when isUnitTest is set; any other
     * error, or this one outside tests, propagates.
     */
    private inline fun skipNativeCallIfUnitTest(block: () -> Unit) {
        try {
            block()
        } catch (e: UnsatisfiedLinkError) {
            if (!isUnitTest) {
                throw e
            }
            log.warn("Unable to call native code since we are in a unit test: $e")
        }
    }

    /**
     * Same as the Unit form, but returns defaultRet if the native call is absorbed, so callers see
     * the neutral value, such as 0, that they use when destroyed.
     */
    private inline fun <T> skipNativeCallIfUnitTest(defaultRet: T, block: () -> T): T {
        var result = defaultRet
        try {
            result = block()
        } catch (e: UnsatisfiedLinkError) {
            if (!isUnitTest) {
                throw e
            }
            log.warn("Unable to call native code since we are in a unit test: $e")
        }
        return result
    }

    fun getRemoteUri(callId: Int): String? =
        if (destroyed) {
            null
        } else {
            nativeGetRemoteUri(callId)
        }

    fun getRemoteNumber(callId: Int): String? {
        val remoteUri = getRemoteUri(callId)
        // The number is parsed from the remote URI by RemoteNumberParser; a null URI gives null.
        return if (remoteUri != null) RemoteNumberParser(context, remoteUri).number else null
    }

    fun getCallState(callID: Int): Int =
        if (destroyed) {
            6
        } else {
            nativeGetCallState(callID)
        }

    fun getCallStats(callID: Int, callAudioStats: CallMediaStats): Int =
        if (destroyed) {
            0
        } else {
            nativeGetCallStats(callID, callAudioStats)
        }

    fun getCallConnectTime(callId: Int): Long {
        // Returns the elapsedRealtime-based start time, or -1, that on_call_state last stored for
        // this id; ids not yet reported read 0 from the fresh array.
        return callConnectTime[callId]
    }

    /**
     * Attaches the stats only when getCallStats returns 0; after destroy that 0 comes without any
     * native fill, so an unfilled CallMediaStats is attached.
     */
    private fun addCallStats(intent: Intent, callId: Int) {
        val callStats = CallMediaStats()

        if (getCallStats(callId, callStats) == 0) {
            intent.putExtra("CALL_STATS", callStats)
        }
    }

    /**
     * callId and sipCallId are out arrays that nativeMakeCall fills; privacy is passed as false
     * and the OIR flag comes from AccountTypes, defaulting to false.
     */
    fun makeCall(uri: String, callId: IntArray, sipCallId: Array<String>): Int {
        var errCode = 0
        if (!destroyed) {
            errCode = skipNativeCallIfUnitTest(0) {
                nativeMakeCall(
                        uri,
                        sipCallId,
                        callId,
                        false,
                        AccountTypes.getBoolean(
                                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.OirEnabled",
                                false
                        )
                )
            }

            // Only on success is the new SIP Call-ID in sipCallId[0] stored; after destroy,
            // errCode stays 0 but nothing is stored.
            if (errCode == 0) {
                storeSipCallId(sipCallId[0])
            }
        }
        return errCode
    }

    /**
     * 200 is the SIP OK response, so this accepts the call.
     */
    fun answerCall(callID: Int, correlator: Any?): Int =
        answerCallWrapper(
                callID,
                200,
                correlator
        )

    fun answerCallWrapper(callID: Int, code: Int, correlator: Any?): Int =
        if (destroyed) {
            0
        } else {
            // Privacy is passed as false and the TIR flag comes from AccountTypes, defaulting to
            // false.
            nativeAnswerCall(
                    callID, code, correlator, false,
                    AccountTypes.getBoolean(
                            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.TirEnabled",
                            false
                    )
            )
        }

    /**
     * Broadcasts call state 100 with stats to both receivers before hanging up, and does so even
     * after destroy, when the native hangup is skipped and 0 is returned.
     */
    fun hangupCall(callID: Int): Int {
        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE")
        intent.putExtra("CALL_ID", callID)
        intent.putExtra("CALL_STATE", 100)

        addCallStats(intent, callID)

        context.appBroadcaster.sendBroadcast(intent)
        localBroadcastManager.sendBroadcast(intent)

        return if (destroyed) {
            0
        } else {
            nativeHangupCall(callID)
        }
    }

    /**
     * Uses SIP 603 Decline when the PPS data asks for decline on rejection, and 486 Busy Here
     * otherwise, including when no PPS data is set.
     */
    fun rejectCallNotBusy(callID: Int): Int =
            rejectCallWithRspCode(
                    callID,
                    if (declineOnReject()) {
                        603
                    } else {
                        486
                    }
            )

    fun rejectCallAsBusy(callID: Int): Int =
            rejectCallWithRspCode(callID, 486)

    fun rejectCallNotAcceptable(callID: Int): Int =
            rejectCallWithRspCode(callID, 488)

    /**
     * Shares the answer path's flags: privacy false, TIR from AccountTypes; returns 0 after
     * destroy without rejecting.
     */
    private fun rejectCallWithRspCode(callID: Int, rspCode: Int): Int =
        if (destroyed) {
            0
        } else {
            nativeRejectCall(
                    callID, rspCode, false,
                    AccountTypes.getBoolean(
                            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.TirEnabled",
                            false
                    )
            )
        }

    private fun declineOnReject(): Boolean {
        // The !! cannot fail here because isPPSDataConfigured has just checked for null.
        return if (isPPSDataConfigured() && ppsData!!.sendDeclineOnCallRejection) {
            true
        } else {
            false
        }
    }

    fun isMute(callID: Int): Boolean =
            if (destroyed) {
                false
            } else {
                nativeIsMute(callID)
            }

    fun setMute(callID: Int, bMuted: Boolean): Int =
            if (destroyed) {
                0
            } else {
                nativeSetMute(callID, bMuted)
            }

    fun isHeld(call: Int): Boolean =
            if (destroyed) {
                false
            } else {
                nativeIsHeld(call)
            }

    fun isUserHeld(call: Int): Boolean =
            if (destroyed) {
                false
            } else {
                nativeIsUserHeld(call)
            }

    /**
     * Returns true when the native hold request was made, not whether the hold took effect; the
     * native function returns nothing.
     */
    fun setHold(call: Int, hold: Boolean): Boolean {
        var result = false
        if (!destroyed) {
            nativeSetHold(call, hold)
            result = true
        }
        return result
    }

    fun getPendingDtmfTone(callId: Int): String? {
        return null
    }

    /**
     * Returns 0 in all cases, whether or not the digits were sent or destroy has run.
     */
    fun sendDTMF(call: Int, digits: String?): Int {
        if (!destroyed) {
            nativeSendDtmfRfc2833(call, digits)
        }
        return 0
    }

    fun transferCall(call: Int, dest: String?): Int {
        val destUri = "sip:" + dest + "@" + ppsData!!.domain
        log.info("transferCall to $destUri")
        val muted = isMute(call)
        var filenames: Array<String>? = null
        var ret = 0;

        // The hold announcement is prepared only when the call is not muted; a muted call is
        // transferred with null filenames.
        if (!muted) {
            val assets = intArrayOf(R.raw.please_hold)
            val extractedFiles = ArrayList<String>(assets.size)
            for (asset in assets) {
                try {
                    val path = voiceFiles.getSoundFilePath(asset, true)!!
                    // Empty extracted files are skipped, so only a file with content is passed on.
                    if (File(path).length() != 0L) {
                        extractedFiles.add(path)
                    }
                } catch (e: Exception) {
                    TtsSoundFileCache.LOG.errorWithStack("Failed to extract file", e)
                    // The first failed extraction stops the loop, keeping only files extracted
                    // before it.
                    break
                }
            }
            val soundFile = extractedFiles.toTypedArray()
            if (soundFile.isNotEmpty()) {
                filenames = soundFile
            }
        }

        // Recorded before the destroyed check, so the call is marked as transferring even when no
        // native transfer is made.
        transferringCall = call;

        if (!destroyed) {
            ret = skipNativeCallIfUnitTest(0){
                nativeTransferCall(call, destUri, filenames)
            }
        }

        return ret
    }

    fun setMetaQRSettings(
            enabled: Boolean,
            tlr_threshold: Int,
            rlr_threshold: Int): Int =
            if (!destroyed) {
                nativeSetMetaQRSettings(enabled, tlr_threshold, rlr_threshold, false)
            } else {
                0
            }

    val isDestroyed: Boolean
        /**
         * Reads the flag under the instance monitor, which is a different lock from the configLock
         * used when writing it.
         */
        @Synchronized get() = destroyed

    /**
     * Returns the number of active calls, by calling to the native code layer.
     */
    fun activeCallCount() =
        if (destroyed) {
            0
        } else {
            // Counts come from the native layer, while getActiveCalls and the checks below ask the
            // CallTracker, so the two can disagree.
            nativeActiveCallCount()
        }

    /**
     * Returns a list of active calls, by calling the CallTracker.
     */
    fun getActiveCalls(): List<CallSession> {
        // Throws if the context currently has no CallTracker; isActiveCallInternal is the form
        // that tolerates null.
        val callTracker = callManager!!

        return callTracker.getCalls()!!
    }

    /**
     * Returns true if there is an incoming call, by calling the CallTracker.
     */
    fun isIncomingCall(): Boolean {
        val callTracker = callManager!!

        return callTracker.hasIncomingCall()
    }

    /**
     * Returns true if there is an active call, by calling the CallTracker.
     */
    fun isActiveCallInternal(): Boolean {
        val callTracker = callManager

        // Returns false, rather than throwing, when no CallTracker exists.
        return callTracker != null && callTracker.hasCalls()
    }

    /**
     * Synchronized on the instance, unlike the other call-control methods.
     */
    @Synchronized
    fun patchCall(call: Int) {
        if (!destroyed) {
            log.info("Patch call $call")
            nativePatchCall(call)
        }
    }

    fun setVideoAllowed(call: Int, allowed: Boolean) {
        if (!destroyed) {
            nativeSetVideoAllowed(call, allowed)
        }
    }

    fun setCallVideoEnabled(call: Int, enabled: Boolean) {
        if (!destroyed) {
            nativeSetCallVideoEnabled(call, enabled)
        }
    }

    fun attendedCallTransfer(call1: Int, call2: Int): Int =
            if (!destroyed) {
                nativeAttendedCallTransfer(call1, call2)
            } else {
                0
            }

    fun isTransferringCall(call: Int): Boolean {
        return transferringCall == call
    }

    /**
     * Resets only if this call is the one recorded by transferCall, so clearing a different call
     * leaves the transfer mark in place.
     */
    fun clearTransferringState(call: Int) {
        if (transferringCall == call)
            transferringCall = 0xdead
    }

    fun mergeCalls(call1: Int, call2: Int): Int =
            if (!destroyed) {
                nativeMergeCalls(call1, call2)
            } else {
                0
            }

    fun unmergeCall(call: Int): Int =
            if (!destroyed) {
                nativeUnmergeCall(call)
            } else {
                0
            }

    /**
     * Takes effect for later configure, register, reject and incoming-call handling; nothing is
     * reconfigured here.
     */
    fun setPPSData(ppsData: PPSData?) {
        this.ppsData = ppsData
    }

    private fun setDestroyed(destroy: Boolean) {
        synchronized(configLock) {
            destroyed = destroy
        }
    }

    /**
     * Initialises the native pjsua library.
     */
    init {
        // Native libraries are expected one directory above the app's files directory, in lib.
        val filesDir = context.getFilesDir()
        val libDir = File(filesDir, "../lib/")
        try {
            val userAgent = buildUserAgent()
            AudioProperties.load()
            val audioConfig: AudioConfig? = AudioProperties.config
            // Both audio values are -1 unless the loaded AudioConfig asks for device properties,
            // in which case they come from the Android output audio properties.
            val outputFrames =
                    if (audioConfig != null && audioConfig.useDeviceProperties) {
                        AudioProperties.getIntProperty(context, "android.media.property.OUTPUT_FRAMES_PER_BUFFER")
                    } else {
                        -1
                    }
            val sampleRate =
                    if (audioConfig != null && audioConfig.useDeviceProperties) {
                        AudioProperties.getIntProperty(context, "android.media.property.OUTPUT_SAMPLE_RATE")
                    } else {
                        -1
                    }
            // By the native signature, the arguments after the sample rate are jb_init 60,
            // jb_min_pre 60, jb_max_pre 200 and jb_max 2500, and use_rfc2833 is true; multiParty
            // is true and useSles is false.
            nativeInit(
                    userAgent,
                    libDir.getAbsolutePath(),
                    true,
                    false,
                    outputFrames,
                    sampleRate,
                    60,
                    60,
                    200,
                    2500,
                    true
            )
        } catch (e: UnsatisfiedLinkError) {
            if (isUnitTest) {
                log.warn("Unable to call native code since we are in a unit test: $e")
            } else {
                throw e
            }
        }
    }

    /**
     * Needs valid PPS data, and the first run here triggers the trusted CA copy; the empty string
     * fills nativeConfigure's vmaccess parameter.
     */
    fun configure() {
        synchronized(configLock) {
            if (!destroyed && haveValidPPSData()) {
                skipNativeCallIfUnitTest {
                    nativeConfigure(
                            trustedCaFilePath, "",
                            get<DeviceIdentity>().androidId
                    )
                }
            }
        }
    }

    private fun haveValidPPSData(): Boolean {
        // Valid data means set and reporting isValid; the !! is covered by the null check before
        // it.
        return isPPSDataConfigured() && ppsData!!.isValid
    }

    private fun isPPSDataConfigured(): Boolean {
        return ppsData != null
    }

    /**
     * Returns 0 without registering when destroyed or when the PPS data is missing or invalid;
     * unregisterAll is passed to the native reregister parameter.
     */
    fun register(unregisterAll: Boolean): Int =
            if (destroyed || !haveValidPPSData()) {
                0
            } else {
                skipNativeCallIfUnitTest(0) {
                    nativeRegister(unregisterAll)
                }
            }

    fun unregister(): Int =
            if (destroyed) {
                0
            } else {
                // Unlike stopRegistering and register, this call is not wrapped for unit tests, so
                // a missing native library always throws here.
                nativeUnregister()
            }

    fun stopRegistering(): Int =
            if (destroyed) {
                0
            } else {
                skipNativeCallIfUnitTest(0) {
                    nativeStopRegistering()
                }
            }

    fun enableMidcallKeepAlive(enable: Boolean): Int =
            if (destroyed) {
                0
            } else {
                skipNativeCallIfUnitTest(0) {
                    nativeEnableMidcallKeepAlive(enable)
                }
            }

    fun destroy(): Int {
        var result = 0
        log.info("Destroy PJSUA")

        // The flag is set and the static instance cleared before nativeDestroy, so
        // getActiveInstance and the call-control methods already treat this engine as gone while
        // native teardown runs.
        setDestroyed(true)
        instance = null

        try {
            result = nativeDestroy()
        } catch (e: UnsatisfiedLinkError) {
            if (isUnitTest) {
                log.warn("Unable to call native code since we are in a unit test: $e")
            } else {
                throw e
            }
        }

        return result
    }

    fun doAudioProcessing(doit: Boolean) {
        if (!destroyed) {
            nativeDoAudioProcessing(doit)
        }
    }

    fun onNativeCrashed() {
        // Resets CrashHandler, then logs a new exception so a stack trace is written, then stores
        // the current time under "critical error".
        CrashHandler.reset()
        val e = RuntimeException("Native crash!")
        CrashHandler.logger.errorWithStack("Native exception", e)
        CrashHandler.loggerTracker.putLong("critical error", Date().time)
    }

    /**
     * Native callback to route log messages from the library's native code into
     * the app's logging.
     */
    fun on_log(level: Int, tag: String, message: String) {
        // Forwards only if Android logging is enabled for that tag at that level, so the native
        // level is read as an Android log priority.
        if (Log.isLoggable(tag, level)) {
            LogDispatcher.getInstance().dispatch(level, tag, message)
        }
    }

    /**
     * Routes library output under the fixed tag PJSIP, so it can be enabled separately from the
     * wrapper's own PJJNI output.
     */
    fun on_pjsip_log(level: Int, message: String) {
        on_log(level, "PJSIP", message)
    }

    fun on_jni_log(level: Int, message: String) {
        on_log(level, "PJJNI", message)
    }

    /**
     * Called by the native layer when a registration state has changed.
     *
     * @param status The SIP response status code.
     * @param isRegister True if it's a client registration, false for
     * unregistration.
     * @param proxyIndex The index of the proxy that generated the response.
     * @param expiration The registration expiry.
     */
    fun on_registration_state(
            status: Int,
            isRegister: Boolean,
            proxyIndex: Int,
            expiration: Int
    ) {
        log.info("on_registration_state $status proxy index $proxyIndex expiration $expiration")

        // Sent only through the app broadcaster, not LocalBroadcastManager.
        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.REG_STATE")
        intent.putExtra("REG_STATE", status)
        intent.putExtra("IS_REG", isRegister)
        intent.putExtra("PROXY_INDEX", proxyIndex)
        intent.putExtra("REG_EXPIRES", expiration)

        context.appBroadcaster.sendBroadcast(intent)

    }

    /**
     * Called by the native layer when the SIP transport has connected.
     */
    fun on_trans_connected(localAddr: String?) {
        log.info("on_trans_connected")

        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.TRANS_CONNECTED")
        intent.putExtra("LOCAL_ADDRESS", localAddr)

        context.appBroadcaster.sendBroadcast(intent)
    }

    /**
     * Called by the native layer when the SIP transport has failed.
     */
    fun on_trans_fail() {
        log.info("on_trans_fail")

        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.TRANS_FAIL")

        context.appBroadcaster.sendBroadcast(intent)
    }

    /**
     * Called by the native layer when a call state has changed.
     *
     * @param callId The call identifier.
     * @param sipCallId The SIP Call-ID of the call.
     * @param state The new call state.
     * @param status The last SIP response status code.
     * @param videoState Whether remote has video and how it is being used.
     * @param callDuration The duration of the call in seconds.
     * @param completedElsewhere Whether the call was completed elsewhere.
     */
    fun on_call_state(
            callId: Int,
            sipCallId: String?,
            state: Int, status: Int,
            videoState: Int, callDuration: Int, completedElsewhere: Boolean
    ) {
        log.info("on_call_state $callId $state remoteVideo $videoState "
                + "duration $callDuration callCompletedElsewhere $completedElsewhere")

        // For states 5 and above the start time is worked back from the reported duration: at
        // elapsedRealtime 100000 ms with callDuration 30, 100000 - 30000 stores 70000; lower
        // states store -1.
        callConnectTime[callId] =
                if (state >= 5) {
                    SystemClock.elapsedRealtime() - callDuration * 1000
                } else {
                    -1
                }

        // Throws if no CallTracker exists when the callback arrives.
        val callTracker = callManager!!
        val call = callTracker.getCall(callId)

        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE")
        intent.putExtra("CALL_ID", callId)
        intent.putExtra("CALL_STATE", state)
        intent.putExtra("LAST_STATUS", status)
        intent.putExtra("REMOTE_VIDEO", videoState)
        intent.putExtra("CALL_DURATION", callDuration)

        // isBrandingIdentityPresentationEnabled returns false, so this block adds nothing while
        // that holds.
        if (call != null && state >= 5 &&
                isBrandingIdentityPresentationEnabled(call.isIncoming)
        ) {
            log.info("Add remote info: " + getExtraIdInfo(callId, call.isIncoming))
            intent.putExtra(
                    "EXTRA_ID_INFO",
                    getExtraIdInfo(callId, call.isIncoming)
            )
        }

        // The extra is added only when true, so receivers see it missing rather than false.
        if (completedElsewhere) {
            intent.putExtra(
                    "EXTRA_CALL_COMPLETED_ELSEWHERE", completedElsewhere
            )
        }

        // State 6 is the same value getCallState returns after destroy; for it the final media
        // stats are attached.
        if (state == 6) {
            addCallStats(intent, callId)
        }

        // Stored before broadcasting, so receivers that read the stored SIP Call-ID see this
        // call's value.
        storeSipCallId(sipCallId)

        // Sent to both the app broadcaster and LocalBroadcastManager, the same pair hangupCall
        // uses.
        context.appBroadcaster.sendBroadcast(intent)
        localBroadcastManager.sendBroadcast(intent)
    }

    private fun getExtraIdInfo(call: Int, incoming: Boolean): String? {
        if (destroyed) {
            return null
        }

        // Returns null after destroy; an empty id is treated as none and replaced by a withheld
        // string only when the native layer says the id was withheld, otherwise it stays null or
        // empty.
        var id = nativeGetExtraIdInfo(call)

        if (id == null || id.isEmpty()) {
            if (nativeIsIdInfoWithheld(call)) {
                val withheldId =
                        if (incoming) R.string.extra_identity_info_withheld_incoming else R.string.extra_identity_info_withheld
                id = context.getText(withheldId).toString()
            }
        } else {
            // Matches any id containing a character other than digits, +, *, #, comma, semicolon,
            // space, parentheses or hyphen; "+1 (555) 0100" is formatted as a number, while "abc"
            // is shown as is.
            val pattern = Pattern.compile(".*[^0-9+*#,; ()-].*")
            val matcher = pattern.matcher(id)
            val isAlphaId = matcher.matches()

            var formattedId = id
            if (!isAlphaId) {
                val nfer = get<PhoneNumberFormatter>()
                formattedId = nfer.formatForDisplay(id)
            }

            val format =
                    if (incoming) R.string.extra_identity_prefix_incoming else R.string.extra_identity_prefix
            // Either way the id is wrapped in the incoming or outgoing prefix string.
            id = context.getString(format, formattedId)
        }

        return id
    }

    private fun isBrandingIdentityPresentationEnabled(incoming: Boolean): Boolean {
        return false
    }

    /**
     * Called by the native layer for incoming call notifications.
     *
     * @param callId The call identifier.
     * @param sipCallId The SIP Call-ID header for this call
     * @param alertInfo The Alert-Info header for this call
     * @param latestDiversion The latest diversion for this call
     * @param firstDiversion The first diversion for this call
     */
    fun on_incoming_call(
            callId: Int,
            sipCallId: String?,
            alertInfo: Array<String>?,
            latestDiversion: String?,
            firstDiversion: String?
    ) {
        log.info("on_incoming_call $callId")

        // Requires PPS data to be set; the configured setting picks the first or latest diversion,
        // and any other setting sends a null diversion.
        val diversion =
                when (ppsData!!.redirectionToDisplay) {
                    PPSData.RedirectionEnum.FIRST_DIVERSION -> firstDiversion
                    PPSData.RedirectionEnum.LATEST_DIVERSION -> latestDiversion
                    else -> null
                }

        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.INCOMING_CALL")
        intent.putExtra("ALERT_INFO", alertInfo)
        intent.putExtra("DIVERSION", diversion)
        intent.putExtra("CALL_ID", callId)
        intent.putExtra("SIP_CALL_ID", sipCallId)
        // Sent only through the app broadcaster; the SIP Call-ID is stored after sending, unlike
        // on_call_state, which stores it first.
        context.appBroadcaster.sendBroadcast(intent)

        storeSipCallId(sipCallId)
    }


    /**
     * Request status callback for instant message requests; not handled.
     */
    fun on_im_status(correlator: String?, statusCode: Int, reason: String?) {}

    /**
     * Notification for instant messages received; not handled.
     */
    fun on_incoming_im(message: ByteArray?, responseTarget: String?, callId: String?) {}

    /**
     * Called by the native layer when a call's media state has changed.
     *
     * @param callId The call identifier.
     * @param state The media state.
     * @param dir The media direction.
     */
    fun on_media_state(callId: Int, state: Int, dir: Int) {
        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.MEDIA_STATE")
        intent.putExtra("CALL_ID", callId)
        intent.putExtra("MEDIA_DIR", dir)
        intent.putExtra("MEDIA_STATE", state)

        context.appBroadcaster.sendBroadcast(intent)
    }

    fun record_mos_scores(sipCallId: String?, rxMOS: Float, txMOS: Float) {
        // The SIP Call-ID must not be null; it is reformatted before the scores are recorded in
        // the diagnostic history.
        val formattedCallId = DiagnosticHistory.formatCallId(sipCallId!!)
        DiagnosticHistory.MOS_SCORES.record("$formattedCallId RX: $rxMOS TX: $txMOS")
    }

    fun logPacket(tx: Boolean, ssrc: Int, ts: Int, seq: Int) {
        // Each sample goes to the audio RTP logger made in the first init block; logVideoPacket
        // does the same for video.
        audioRtpLogger.addSample(tx, ssrc, ts, seq)
    }

    fun logVideoPacket(tx: Boolean, ssrc: Int, ts: Int, seq: Int) {
        videoRtpLogger.addSample(tx, ssrc, ts, seq)
    }

    fun logSip(
            inbound: Boolean,
            client_ip: String?,
            client_port: Short,
            server_ip: String?,
            server_port: Short,
            transport_type: String?,
            msg: String?
    ) {
        val sipLogger: SipLogger
        // The shared SipLogger is created on first use under its companion's lock, so two
        // concurrent callers cannot create two instances.
        synchronized(SipLogger.Companion) {
            if (SipLogger.instance == null) {
                SipLogger.instance = SipLogger(context, "sip-log.csv", 250000L)
            }
            sipLogger = SipLogger.instance!!
        }
        val direction = if (inbound) "INBOUND" else "OUTBOUND"
        // Ports arrive as signed shorts, so masking restores the unsigned value: port 50000
        // arrives as -15536 and becomes 50000 again.
        val clientPort = Integer.valueOf(client_port.toInt() and 0xffff)
        val serverPort = Integer.valueOf(server_port.toInt() and 0xffff)
        // Doubling each double quote lets a SIP message with quotes sit inside one quoted CSV
        // field; msg must not be null.
        val matcher = Pattern.compile("\"").matcher(msg!!)
        val msgEscaped = matcher.replaceAll("\"\"")

        // Locale.US keeps the numbers written with ASCII digits whatever the device locale.
        val logMsg =
                java.lang.String.format(
                        Locale.US,
                        "\"%d\",\"%s\",\"%s\",\"%d\",\"%s\",\"%d\",\"%s\",\"%s\"",
                        System.currentTimeMillis(),
                        direction,
                        client_ip,
                        clientPort,
                        server_ip,
                        serverPort,
                        transport_type,
                        msgEscaped
                )

        // Each row ends with CRLF.
        val finalMessage = logMsg + "\r\n"

        val fileLogger = sipLogger.fileLogger
        try {
            // The writer is opened and closed for each message, so rows are written even if no
            // further packets arrive.
            fileLogger.openWriter().use { writer: OutputStreamWriter ->
                writer.write(finalMessage)
            }
        } catch (e: IOException) {
            FileLogger.log.errorWithStack("Error writing to log file " + fileLogger.fileName, e)
        } catch (e: NullPointerException) {
            // openWriter has already logged why the file could not be opened.
        }
    }

    private val isWifi: Boolean
        get() {
            val networkInfo: NetworkInfo? = networkRepository.activeNetwork
            // False when there is no active network, as well as on any non-Wi-Fi type.
            return networkInfo?.type == ConnectivityManager.TYPE_WIFI
        }

    private val isConnected: Boolean
        get() = networkRepository.isConnected()


    /**
     * Whether VQM metrics should be published; they are not published on IMS.
     */
    private fun publishVqmStats(): Boolean = !isIms()

    /**
     * Always false, so publishVqmStats is always true.
     */
    private fun isIms(): Boolean = false

    /**
     * Stores the SIP Call-ID of the latest call.
     *
     * @param sipCallID The SIP Call-ID to store
     */
    private fun storeSipCallId(sipCallID: String?) {
        // A null SIP Call-ID leaves the previously stored value in place.
        if (sipCallID != null) {
            log.info("Store Sip Call ID $sipCallID")
            AccountTypes.putString(
                    "SipCallID",
                    sipCallID
            )
        }
    }

    fun sleep() {
        // Releases only when held, since releasing an unheld wake lock would throw.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    fun wakeup() {
        log.info("wakeup for 5s")
        // The timeout releases the lock after 5000 ms even if sleep is never called.
        wakeLock.acquire(5000L)
    }

    // Native PJSUA functions
    /**
     * JNI function to initialize pjsua library.
     */
    private external fun nativeInit(
        userAgent: String,
        libDir: String,
        multiParty: Boolean,
        useSles: Boolean,
        outputFrames: Int,
        sampleRate: Int,
        jb_init: Int,
        jb_min_pre: Int,
        jb_max_pre: Int,
        jb_max: Int,
        use_rfc2833: Boolean
    ): Int


    /**
     * JNI function to terminate pjsua library.
     */
    private external fun nativeDestroy(): Int

    private external fun nativeActiveCallCount(): Int

    /**
     * Receives register's unregisterAll argument.
     */
    private external fun nativeRegister(reregister: Boolean): Int

    /**
     * bundlePath is the trusted CA file path or null if it could not be provided.
     */
    private external fun nativeConfigure(
        bundlePath: String?, vmaccess: String,
        androidId: String
    ): Int

    private external fun nativeUnregister(): Int

    private external fun nativeStopRegistering(): Int

    private external fun nativeEnableMidcallKeepAlive(enable: Boolean): Int

    /**
     * Makes a call to the given URI; the call id and SIP Call-ID are filled in.
     */
    private external fun nativeMakeCall(
        uri: String, sipCallId: Array<String>,
        call_id: IntArray, apply_privacy: Boolean, apply_oir: Boolean
    ): Int

    /**
     * Answers a call with the given status code.
     */
    private external fun nativeAnswerCall(
        call_id: Int,
        code: Int,
        correlator: Any?,
        apply_privacy: Boolean,
        apply_tir: Boolean
    ): Int

    /**
     * Rejects an incoming call with the given status code.
     */
    private external fun nativeRejectCall(
        call_id: Int, code: Int,
        apply_privacy: Boolean,
        apply_tir: Boolean
    ): Int

    /**
     * Hangs up a call.
     */
    private external fun nativeHangupCall(call_id: Int): Int

    private external fun nativeIsMute(call: Int): Boolean

    private external fun nativeIsHeld(call: Int): Boolean

    private external fun nativeIsUserHeld(call: Int): Boolean

    private external fun nativeSetMute(call_id: Int, on: Boolean): Int

    /**
     * Puts a call on hold or takes it off hold.
     */
    private external fun nativeSetHold(call_id: Int, hold: Boolean)

    /**
     * Sends DTMF digits on a call using RFC 2833.
     */
    private external fun nativeSendDtmfRfc2833(call: Int, digits: String?): Int

    /**
     * Requests an attended call transfer from call1 to call2.
     */
    private external fun nativeAttendedCallTransfer(call1: Int, call2: Int): Int

    private external fun nativeMergeCalls(call1: Int, call2: Int): Int

    private external fun nativeUnmergeCall(call: Int): Int

    private external fun nativeSetCallVideoEnabled(call: Int, enabled: Boolean)

    private external fun nativePatchCall(call: Int)

    private external fun nativeSetVideoAllowed(call: Int, allowed: Boolean)

    /*
    * Transfers the call to the given URI, playing the given audio files during the transfer.
    */
    private external fun nativeTransferCall(
        call: Int,
        destination: String?,
        filenames: Array<String>?
    ): Int

    /*
    * Enables or disables audio processing.
    */
    private external fun nativeDoAudioProcessing(enable: Boolean)

    // Returns the state of the specified call
    private external fun nativeGetCallState(call: Int): Int

    /**
     * Returns 0 when stats were filled; addCallStats attaches stats only on that value.
     */
    private external fun nativeGetCallStats(call: Int, stats: CallMediaStats): Int

    private external fun nativeGetRemoteUri(call: Int): String?

    private external fun nativeSetMetaQRSettings(
        enabled: Boolean,
        tlr_threshold: Int,
        rlr_threshold: Int,
        use_burst_loss_pct: Boolean
    ): Int

    /**
     * A null or empty result makes getExtraIdInfo check whether the identity was withheld.
     */
    private external fun nativeGetExtraIdInfo(call: Int): String?

    private external fun nativeIsIdInfoWithheld(call: Int): Boolean
}
