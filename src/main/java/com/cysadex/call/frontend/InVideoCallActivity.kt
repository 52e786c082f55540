/*
 * Shows the video screen for an ongoing call and decides when to leave it for the audio screen.
 * onCreate registers a call-state receiver and attaches a ClickHandler to each button. onStart
 * builds a CameraPreview on the local surface and applies the send-video flag, and onStop sends
 * the preview a command and drops it. Turning local video on depends on the camera permission, and
 * a grant comes back through onPermissionsResult, which retries. stopVideo leaves the screen: it
 * runs SpeakerToggleRunnable, broadcasts that video is off, may start InAudioCallActivity with a
 * trimmed copy of the extras, and finishes.
 */
package com.cysadex.call.frontend

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.ResultReceiver
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.pjsip.CameraPreview
import com.cysadex.pjsip.VideoSurface
import max.AnalyticsTracker
import max.AppPermission
import max.AudioRoute
import max.CallEvent
import max.CallJumpRequest
import max.HangupCheckRunnable
import max.InCallActivity
import max.LocalReceiver
import max.PermissionCallback
import max.ProximityHelper
import max.SpeakerToggleRunnable
import max.TaggedLogger
import org.koin.core.context.GlobalContext

/**
 * A call screen activity we use to display in-call video.
 */
class InVideoCallActivity : InCallActivity(), CameraPreview.Listener, PermissionCallback {

    private var callStateReceiver: LocalReceiver? = null
    private var cameraPreview: CameraPreview? = null
    /**
     * State of the local camera stream, changed through setLocalVideoEnabled; the JVM setter name
     * is changed so it does not clash with that method's signature.
     */
    @set:JvmName("setLocalVideoEnabledField") var localVideoEnabled = false
    private var localVideoSurface: SurfaceView? = null
    /**
     * Starts true so call event toasts are suppressed; onCreate clears it after a 15 second delay.
     */
    private var ignoreCallEvents = true
    lateinit var sendVideoButton: CheckableImageButton
    private var started = false
    @JvmField
    var originalRoute: AudioRoute? = null
    private var pressToSend: View? = null
    /**
     * Read in onCreate and applied by onStart each time the activity becomes visible again.
     */
    private var sendVideoOnStart = false
    // Action to run once the audio route listener has been set up
    private var pendingAction: Runnable? = null
    private lateinit var flipCameraButton: View
    private lateinit var hideLocalVideoView: View
    private lateinit var hideRemoteVideoView: View
    private lateinit var progressSpinner: View
    private lateinit var progressText: TextView
    private lateinit var otherPartyText: View
    private lateinit var remoteVideo: VideoSurface
    lateinit var inCallMenu: View

    /**
     * In-call pop-up menu "dim" background view
     */
    lateinit var inCallDimming: View

    /**
     * Looked up when needed by toggleKeypad and the HideKeypad click, not in initViews.
     */
    var moreButton: TwoStateButton? = null

    // Set once onCreate has finished; until then video is not dropped
    private var initialized = false

    /**
     * Sent as the call type parameter of analytics events and returned by getCallType.
     */
    @JvmField
    val callType = "Video"

    companion object {
        val log = TaggedLogger(InVideoCallActivity::class.java)
    }

    /**
     * Inflates the layout into storedContentView, which the keypad handlers search later, and
     * hides the menu and dim overlay so the first More click shows them.
     */
    override fun initViews() {
        val inflater = layoutInflater
        storedContentView = inflater.inflate(R.layout.in_video_call_screen, null)
        setContentView(storedContentView)
        progressSpinner = findViewById(R.id.progressSpinner)
        progressText = findViewById(R.id.progressText)
        otherPartyText = findViewById(R.id.noVideoText)
        hideRemoteVideoView = findViewById(R.id.hideRemoteVideoView)
        hideLocalVideoView = findViewById(R.id.hideLocalVideoView)
        sendVideoButton = findViewById(R.id.sendVideoButton)
        flipCameraButton = findViewById(R.id.changeCameraButton)
        pressToSend = findViewById(R.id.pressToSend)
        localVideoSurface = findViewById(R.id.localVideo)
        inCallMenu = findViewById(R.id.in_call_menu)
        inCallMenu.visibility = View.GONE
        inCallDimming = findViewById(R.id.dim)
        inCallDimming.visibility = View.GONE

        callButtonController.bindViews()
    }

    /**
     * Only creates the proximity helper; the keep-screen-on flag is added in onCreate instead.
     */
    override fun configureWindowFlags() {
        proximityHelper = ProximityHelper(this, this, true)
    }

    /**
     * Toasts are dropped for the first 15 seconds after onCreate, while ignoreCallEvents is still
     * true.
     */
    override fun onCallEvent(event: CallEvent, callId: Int) {
        if (!ignoreCallEvents) {
            showCallEventToast(event)
        }
    }

    override fun onCallEventCancelled(event: CallEvent, callId: Int) {
    }

    /**
     * The null check makes sure a restored route is not overwritten, and a queued action runs once
     * because pendingAction is cleared after it is posted.
     */
    override fun setupAudioRouteListener() {
        if (originalRoute == null) {
            runOnUiThread {
                originalRoute = audioRouteManager.currentRoute
            }
        }
        pendingAction?.let {
            runOnUiThread(it)
            pendingAction = null
        }
    }

    /**
     * Shows or hides the DTMF pad based on its current popup state and hides the More button; the
     * !! throws if there is no popup.
     */
    fun toggleKeypad() {
        val showing = dtmfPopup?.isShowing!!
        analyticsLogger.sendEventWithParams("Call keypad",
                "Button selected",
                 !showing,
                 "Call type",
                 callType)
        log.logUser("Clicked 'Keypad', showing " + !showing)
        setDtmfPadVisible(!showing)
        moreButton = storedContentView!!.findViewById(R.id.in_video_more_button)
        moreButton!!.visibility = View.INVISIBLE
    }

    /**
     * If enable is true and the camera permission is missing, only the request is made and no
     * state changes; onPermissionsResult calls back with true once it is granted. Otherwise the
     * flag, the preview command and the overlay views are updated together. cameraPreview is
     * dereferenced with !!, so onStart must have created it.
     */
    override fun setLocalVideoEnabled(enable: Boolean) {
        log.info("setLocalVideoEnabled ${enable}")
        if (enable && !permissionManager.isGroupGrantedOrNotify(AppPermission.CAMERA)) {
            permissionManager.requestPermissionGroup(this, AppPermission.CAMERA)
            return
        }
        localVideoEnabled = enable
        cameraPreview!!.sendCommand(6, if (enable) 1 else 0)
        pressToSend!!.visibility = if (enable) View.GONE else View.VISIBLE
        hideLocalVideoView.visibility = if (enable) View.GONE else View.VISIBLE
        updateVideoButtons()
        if (enable) dropVideoIfNotSending()
    }

    /**
     * The send button shows only while video is off and the flip button only while it is on; the
     * description follows the current state.
     */
    private fun updateVideoButtons() {
        sendVideoButton.visibility = if (localVideoEnabled) View.GONE else View.VISIBLE
        flipCameraButton.visibility = if (!localVideoEnabled) View.GONE else View.VISIBLE
        sendVideoButton.contentDescription = getString(
                if (localVideoEnabled) R.string.in_video_camera_off_button_contdesc
                else R.string.in_video_camera_on_button_contdesc
        )
    }

    /**
     * While finishing, the button controller is skipped, but the video buttons are still
     * refreshed.
     */
    override fun updateAudioRouteUi() {
        updateVideoButtons()
        if (!isFinishing) {
            callButtonController.updateButtonStates()
        }
    }

    /**
     * Broadcasts that video is off, logs the drop and leaves through stopVideo, but only when
     * local video is off and initialized is false.
     */
    private fun dropVideoIfNotSending() {
        if (!localVideoEnabled && !initialized) {
            log.info("We are now just in an audio call")
            sendVideoEnabledBroadcast(false)

            analyticsLogger.sendEvent("Video dropped")
            stopVideo(false)
        }
    }

    /**
     * If the activity is already finishing, it returns at once. With isCallFinished true the call
     * itself ended, so no audio screen opens and finish is not called here. With false the
     * activity finishes, and it opens InAudioCallActivity only when no call switch is running, the
     * active call is not disconnected and the call count is not zero. A null activeCall or
     * callManager passes its check.
     */
    fun stopVideo(isCallFinished: Boolean) {
        val description = if (isCallFinished) "" else " as no video being sent"
        log.info("Stop video view$description")
        if (isFinishing) {
            log.info("Already finishing")
            return
        } else {
            log.info("No video in this call anymore, so return to audio call")
            SpeakerToggleRunnable(this).run()
            // Sent whether or not the audio screen is opened below.
            sendVideoEnabledBroadcast(false)

            // Go back to the audio call screen unless a call switch is in progress,
            // the call is disconnected (state 6) or there are no calls left
            if (!isCallFinished && callSwitch?.isInProgress != true &&
                    activeCall?.state != 6 && callManager?.callCount != 0) {
                val audioIntent = Intent(this, InAudioCallActivity::class.java)
                // Copy this call's extras, minus the flags that only apply to the video screen.
                audioIntent.putExtras(intent.extras!!.clone() as Bundle)
                audioIntent.removeExtra("SEND_VIDEO")
                audioIntent.removeExtra("SHOW_DIALOG")
                audioIntent.removeExtra("RETURN_TO_CALL")
                startActivity(audioIntent)
            }
        }

        // Need to finish this activity (whether it caused audioIntent to be created or not)
        if (!isCallFinished) {
            finish()
        }
    }

    /**
     * Posts a check to run after a short delay, unless one is already pending.
     */
    override fun scheduleHangupCheck() {
        runOnUiThread {
            if (!this.isFinishing) {
                // This guard keeps at most one check queued for 500 ms; onStop removes it and
                // clears the field so a later call can post again.
                if (pendingHangupCheck == null) {
                    val check = HangupCheckRunnable(this)
                    pendingHangupCheck = check
                    handler.postDelayed(check, 500)
                }
            }
        }
    }

    /**
     * Runs once the camera permission request resolves; a denial leaves video off.
     */
    override fun onPermissionsResult(permitted: Boolean) {
        if (permitted) {
            setLocalVideoEnabled(true)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onCameraClicked(selectedButton: View?) {
        log.logUser("Clicked 'Flip camera'")
        val cp = cameraPreview!!
        val origCamId = cp.currentCameraId
        var newCamId = -1
        // If currently on the front camera, move to the back camera.
        if (origCamId == cp.frontCameraId) {
            newCamId = cp.backCameraId
            if (newCamId == -1) {
                CameraPreview.log.warn("Asked to flip from front but no back camera found")
                return
            }
        }
        // If currently on the back camera, move to the front camera.
        if (origCamId == cp.backCameraId) {
            newCamId = cp.frontCameraId
            if (newCamId == -1) {
                CameraPreview.log.warn("Asked to flip from back but no front camera found")
                return
            }
        }
        // Equal ids produce only a warning, and nothing is sent to the preview.
        if (newCamId == origCamId) {
            CameraPreview.log.warn("New and old camera Ids both $newCamId")
        } else {
            CameraPreview.log.info("Flip from camera ${cp.currentCameraId} to $newCamId")
            cp.currentCameraId = newCamId
            cp.sendCommand(2, newCamId)
            // Computed after the switch, so it names the camera now in use.
            val isFrontCamera = cp.currentCameraId == cp.frontCameraId
            // Track analytics
            val tracker = GlobalContext.get().get<AnalyticsTracker>()
            tracker.sendEventWithParam("Video switch cameras", "Camera", if (isFrontCamera) "Front" else "Rear")
        }
    }

    /**
     * The window feature is requested before super.onCreate because features must be set before
     * content is added. The views below are found after super.onCreate, so the layout has to be in
     * place by then.
     */
    override fun onCreate(savedState: Bundle?) {
        window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
        super.onCreate(savedState)
        started = false
        initialized = false
        // When video capability of the call changes, handle this. I.e. if there is no longer any video then switch
        // view to audio.
        val checkCallState: LocalReceiver = object : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE") {
            override fun onReceive(context: Context, intent: Intent) {
                val state = intent.getIntExtra("CALL_STATE", -1)
                val callIdParam = intent.getIntExtra("CALL_ID", -1)
                val remoteHasVideo = intent.getIntExtra("REMOTE_VIDEO", -1)
                // 5: call confirmed, 6: call disconnected
                if (activeCallId != callIdParam && state == 5) {
                    log.info("Another call has been connected - finish video")
                    stopVideo(false)
                } else if (activeCallId == callIdParam && state == 6) {
                    log.info("Video call is disconnected - finish video")
                    stopVideo(true)
                } else if (activeCallId == callIdParam && remoteHasVideo != 1) {
                    log.info("No remote video now - finish video")
                    stopVideo(false)
                }
            }
        }
        // Kept in callStateReceiver so that onDestroy can unregister it.
        checkCallState.register()
        callStateReceiver = checkCallState
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        remoteVideo = findViewById(R.id.remoteVideo)

        if (savedState != null) {
            // Restores the route saved by onSaveInstanceState; the Video receive event is sent
            // only on a fresh start.
            originalRoute = AudioRoute.valueOf(savedState.getString("originalRoute")!!)
        } else {
            analyticsLogger.sendEvent("Video receive")
        }
        handler.postDelayed({ ignoreCallEvents = false }, 15000)
        initialized = true
        sendVideoButton.setOnClickListener(ClickHandler(ClickType.SendVideo, this))
        flipCameraButton.setOnClickListener(ClickHandler(ClickType.Rotate, this))
        val localVideoSurround = findViewById<View>(R.id.localVideoSurround)
        localVideoSurround.setOnClickListener(ClickHandler(ClickType.ToggleVideo, this))
        val more = findViewById<View>(R.id.in_video_more_button)
        more.setOnClickListener(ClickHandler(ClickType.ShowCallMenu, this))
        findViewById<View>(R.id.in_video_arrow_downward).setOnClickListener(ClickHandler(ClickType.HideCallMenu, this))
        findViewById<View>(R.id.keypadButton).setOnClickListener(ClickHandler(ClickType.Keypad, this))
        findViewById<View>(R.id.hide_keypad_button).setOnClickListener(ClickHandler(ClickType.HideKeypad, this))
        // Saved state takes priority over the SEND_VIDEO extra, so a recreated screen keeps the
        // video state it had when it was saved.
        sendVideoOnStart = savedState?.getBoolean("sendVideo") ?: intent.getBooleanExtra("SEND_VIDEO", false)
    }

    /**
     * Unregisters the receiver from onCreate and releases the remote surface before running
     * SpeakerToggleRunnable.
     */
    override fun onDestroy() {
        super.onDestroy()
        callStateReceiver?.unregister()
        remoteVideo.onDestroy()
        SpeakerToggleRunnable(this).run()
    }

    override fun onMuteClicked(selectedButton: View) {
        // Releases the proximity lock before delegating, the same as onSpeakerClicked.
        proximityHelper?.releaseLock(true, false)
        super.onMuteClicked(selectedButton)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionManager.onPermissionResult()
    }

    /**
     * Builds a fresh surface with the old id and layout params and inserts it at index 0, the
     * bottom of the FrameLayout's drawing order. onStart, which follows onRestart, gives it to the
     * new CameraPreview.
     */
    override fun onRestart() {
        log.info("onRestart")
        super.onRestart()
        // Replace the local video surface with a new one
        val newSurfaceView = SurfaceView(this)
        newSurfaceView.layoutParams = localVideoSurface!!.layoutParams
        newSurfaceView.id = localVideoSurface!!.id
        val parent = localVideoSurface?.parent as FrameLayout
        parent.removeView(localVideoSurface)
        parent.addView(newSurfaceView, 0)
        localVideoSurface = newSurfaceView
    }

    /**
     * originalRoute!! throws if no route was captured before the save.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("sendVideo", localVideoEnabled)
        outState.putString("originalRoute", originalRoute!!.name)
        val keypadShown = dtmfPopup?.isShowing!!
        outState.putBoolean("keypadShowing", keypadShown)
    }

    /**
     * Once the call service is bound, refreshes the contact details and button states.
     */
    override fun onServiceConnected(className: ComponentName?, rawBinder: IBinder?) {
        super.onServiceConnected(className, rawBinder)
        updateCallContactDetails(activeCall)
        callButtonController.updateButtonStates()
    }

    override fun onSpeakerClicked(selectedButton: View) {
        proximityHelper?.releaseLock(true, false)
        super.onSpeakerClicked(selectedButton)
    }

    /**
     * A new preview is made on every start because onStop discards the old one. The flip button is
     * enabled only when both a front and a back id are found, and then the stored send flag is
     * applied again.
     */
    override fun onStart() {
        super.onStart()
        cameraPreview = CameraPreview(applicationContext, localVideoSurface!!.holder, activeCallId, this)
        if (cameraPreview!!.frontCameraId != -1 && cameraPreview!!.backCameraId != -1) {
            //If there are multiple cameras enable the flip button.
            flipCameraButton.isEnabled = true
        }
        setLocalVideoEnabled(sendVideoOnStart)
        localVideoSurface!!.setZOrderMediaOverlay(true)
    }

    override fun onStop() {
        // Removing the queued hangup check and clearing its field lets scheduleHangupCheck post a
        // new one after the next start.
        pendingHangupCheck?.let { handler.removeCallbacks(it) }
        pendingHangupCheck = null
        cameraPreview?.sendCommand(5, 0)
        cameraPreview = null
        super.onStop()
    }

    /**
     * These call UI hooks do nothing on the video screen.
     */
    override fun showIncomingCall() {
    }

    override fun showOnHoldCall() {
    }

    override fun updateCallUi() {
    }

    override fun activateCallUi() {
    }

    /**
     * Only speaker is moved to earpiece; other routes are left as they are.
     */
    override fun onScreenLocked() {
        // Switch back to earpiece from speaker
        if (AudioRoute.SPEAKER == audioRouteManager.currentRoute) {
            audioRouteManager.applyAudioRoute(AudioRoute.EARPIECE)
        }
    }

    override fun onScreenUnlocked() {
    }

    override fun onUpliftWhileLocked() {
    }

    /**
     * When the jump request gets no response, the call switch timeout is started.
     */
    override fun createJumpResultReceiver(): ResultReceiver {
        return object : CallJumpRequest.Receiver(Handler(), toaster) {
            override fun onNoResponse() {
                startCallSwitchTimeout()
            }
        }
    }

    /**
     * Shows the call-ended message over the hidden remote video before the base class cancels its
     * timers.
     */
    override fun cancelPendingTimers() {
        progressSpinner.visibility = View.GONE
        otherPartyText.visibility = View.GONE
        hideRemoteVideoView.visibility = View.VISIBLE
        progressText.visibility = View.VISIBLE
        progressText.setText(R.string.call_status_call_ended)
        super.cancelPendingTimers()
    }

    override fun getCallType(): String {
        return callType
    }

    override fun onCallEnded() {
    }

    override fun onMergeCallsRequested() {
    }
}
