package com.cysadex.call.frontend

import org.koin.core.parameter.parametersOf

import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.content.Intent
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.ResultReceiver
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import max.AccountConfig
import max.AccountTypes
import max.AppPermission
import max.AudioRoute
import max.BroadcastSender
import max.CallEvent
import max.CallHelper
import max.CallJumpRequest
import max.ContactsAccountsHelper
import max.ContactLookupResult
import max.CrmSearch
import max.EmptyAnimationListener
import max.FavouritesController
import max.FlipAnimation
import max.InCallActivity
import max.InCallButtonController
import max.JumpResult
import max.MoreOptionsDialog
import max.PermissionCallback
import max.PhoneNumberFormatter
import max.ProximityHelper
import max.Tab
import max.TaggedLogger
import max.TimeSource
import max.ViewHelper
import java.util.Objects

/**
 * The audio call screen. It is also the permission callback, so a video uplift can go ahead once
 * the camera permission is granted.
 */
class InAudioCallActivity() : InCallActivity(), PermissionCallback {
    // Whether the activity is currently resumed; updated in onPause and onResume
    @get:JvmName("isResumedFlag") @set:JvmName("setResumedFlag") var isResumed = true
    /**
     * Set from the start of a swap flip until its first half ends. While it is set, onNewIntent
     * skips resetting the layout so the flip can finish.
     */
    var isRotating = false
    var remoteVideo = false
    var keypadHiddenByProximity = false
    /**
     * Direction of the swap flip, either 1 or -1. It changes sign after each swap and goes back to
     * 1 once no call is held.
     */
    var rotation: Int = 1;
    // The overlay to display favourites
    lateinit var favsOverlay: FavouritesController
    lateinit var holdButton: TwoStateButton
    lateinit var inVideoArrowDownward: ImageView
    var moreOptionsDialog: MoreOptionsDialog? = null
    lateinit var inCallContainer: View
    var callEventToast: View? = null
    var currentCallEvent: CallEvent? = null
    lateinit var enablePushButtonRunnable: Runnable
    lateinit var videoUpliftFailedRunnable: Runnable


    @JvmField
    val eventTracker: CallHelper = GlobalContext.get().get(CallHelper::class, null) { parametersOf(this) } as CallHelper

    private val deferredService: AccountConfig by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        ServiceLazyProvider(this, null, null)
    )

    // The handler that is used to refresh the uplift status after a timeout
    var handler2: Handler = Handler()

    /**
     * Persistent call events waiting to be displayed, ordered by CallEventEntry. The last entry is
     * the one the persistent toast shows.
     */
    val pendingCallEvents = sortedSetOf<CallEventEntry>()


    // This is small class is used to store reception call events received, and matches them to their call ID
    // It is used to sort them in the correct order in the TreeSet (to display them)
    class CallEventEntry(val event: CallEvent, val timeMillis: Long, val callId: Int) :
        Comparable<Any> {

        // Orders by descending event ordinal, then newest first. The last entry is therefore the
        // lowest ordinal and, among equal ordinals, the oldest. Two entries with the same event
        // and the same millisecond compare equal, so the set keeps only the first even if their
        // call IDs differ.
        override fun compareTo(other: Any): Int {
            val e1 = other as CallEventEntry
            return if (event.ordinal != e1.event.ordinal) {
                e1.event.ordinal - event.ordinal
            } else
                (e1.timeMillis - timeMillis).toInt()
        }
    }

    override fun initViews() {
        storedContentView = layoutInflater.inflate(R.layout.in_audio_call_screen, null)
        setContentView(storedContentView)
        inCallContainer = findViewById(R.id.inCallContainer)
        callEventToast = findViewById(R.id.call_event_persistent_toast)

        inVideoArrowDownward =
            storedContentView.findViewById<ImageView>(R.id.in_video_arrow_downward)

        // Set the ImageView to perform a certain action when clicked
        inVideoArrowDownward.setOnClickListener(ControlClickListener(4, this))

        holdButton = findViewById<TwoStateButton>(R.id.holdButton)
        holdButton.setOnClickListener(ControlClickListener(5, this))

        findViewById<View>(R.id.videoButton).setOnClickListener(
            ControlClickListener(
                6,
                this
            )
        )

        findViewById<View>(R.id.hide_keypad_button).setOnClickListener(
            ControlClickListener(
                7,
                this
            )
        )

        // The button to open the DTMF pad
        findViewById<View>(R.id.keypadButton).setOnClickListener(
            ControlClickListener(
                8,
                this
            )
        )

        // The button to jump the call
        findViewById<View>(R.id.switchButton).setOnClickListener(
            ControlClickListener(
                9,
                this
            )
        )
        findViewById<View>(R.id.completeTransferButton).setOnClickListener(
            ControlClickListener(
                10,
                this
            )
        )
        // The button to add a new call
        findViewById<View>(R.id.addTransferButton).setOnClickListener(
            ControlClickListener(
                11,
                this
            )
        )
        findViewById<View>(R.id.mergeCallsButton).setOnClickListener(
            ControlClickListener(
                12,
                this
            )
        )
        findViewById<View>(R.id.moreButton).setOnClickListener(
            ControlClickListener(
                0,
                this
            )
        )
        findViewById<View>(R.id.swap_calls_wrapper).setOnClickListener(
            ControlClickListener(1, this)
        )
        findViewById<View>(R.id.favoritesButton).setOnClickListener(
            ControlClickListener(2, this)
        )
        findViewById<View>(R.id.crmButton).setOnClickListener(
            ControlClickListener(3, this)
        )
        callButtonController.bindViews()

        val accountsHelper = GlobalContext.get().get(ContactsAccountsHelper::class, null) { parametersOf(this) } as ContactsAccountsHelper
        favsOverlay = FavouritesController(this, accountsHelper)
        callTimeView = findViewById<TextView>(R.id.callTime)

        // Task 0 clears the jump state if no result arrives in time. Task 1 ends a video uplift
        // that never started.
        enablePushButtonRunnable = DelayedStateTask(0, this)

        videoUpliftFailedRunnable = DelayedStateTask(1, this)
    }

    override fun configureWindowFlags() {
        proximityHelper = ProximityHelper(this, this, false)
        if (callScreenOptions().keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * A persistent event joins pendingCallEvents. A non-persistent one shows as a one-off toast
     * only when nothing is queued or its ordinal is below the event currently shown.
     */
    override fun onCallEvent(callEvent: CallEvent, callId: Int) {
        // If it's a persistent event we may need to display a toast
        if (callEvent.persistent) {
            Objects.requireNonNull(
                GlobalContext.get().get(TimeSource::class, null, null) as TimeSource
            )
            val now = System.currentTimeMillis()
            // The wall-clock time only orders entries of the same event.
            pendingCallEvents.add(CallEventEntry(callEvent, now, callId))
            updateCallEventToasts()

            // updateCallEventToasts can remove any event that we just added so check we
            // are still displaying a toast for callEvent
            if (callEvent != currentCallEvent) {
                LOG2.debug(
                    "Already showing toast for CallEvent: " + currentCallEvent +
                        " thus not showing" + " toast for CallEvent: " + callEvent
                )
            }
        } else if (pendingCallEvents.isEmpty() || callEvent.ordinal < pendingCallEvents.last().event.ordinal) {
            // If we are going to show the toast call the method to show it
            showCallEventToast(callEvent)
        }
    }

    override fun setupAudioRouteListener() {
        callButtonController.updateButtonStates()
    }

    override fun cancelPendingTimers() {
        moreOptionsDialog?.dismiss()
        callStatusText.setText(R.string.call_status_call_ended)
        callButtonController.setCallState(InCallButtonController.CallState.DOWN)
        super.cancelPendingTimers()
    }

    override fun showIncomingCall() {
        callButtonController.setCallState(InCallButtonController.CallState.CONNECTING)
    }

    override fun showOnHoldCall() {
        callButtonController.setCallState(InCallButtonController.CallState.EARLY)
    }

    /**
     * Hides the keypad but remembers doing so, so onScreenUnlocked can restore it. popupWindow
     * must already exist here.
     */
    override fun onScreenLocked() {
        LOG2.debug("Proximity lock activated")
        if (popupWindow!!.isShowing) {
            LOG2.debug("Hiding DTMF keypad while proximity lock activated")
            keypadHiddenByProximity = true
            setDtmfPadVisible(false)
        }
        storedContentView.setBackgroundResource(R.drawable.call_pull_screen_bkg)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun onScreenUnlocked() {
        LOG2.debug("Proximity lock deactivated")
        if (keypadHiddenByProximity) {
            LOG2.debug("Restoring DTMF keypad after proximity lock")
            setDtmfPadVisible(true)
            keypadHiddenByProximity = false
        }

        inCallContainer.setBackgroundResource(R.drawable.phone_screen_bkg)

        storedContentView.setBackgroundResource(R.drawable.phone_screen_bkg)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun createJumpResultReceiver(): ResultReceiver {
        // Jump is marked as running. If no result comes within 2000 ms, the delayed task resets
        // the state anyway.
        callButtonController.setTransferState(InCallButtonController.TransferState.STARTED)

        handler.postDelayed(enablePushButtonRunnable, 2000)

        return object : CallJumpRequest.Receiver(Handler(), toaster) {
            // Any result ends the transfer state and cancels the timeout, so the delayed reset
            // never runs after a result.
            override fun onResult(result: JumpResult) {
                callButtonController.setTransferState(InCallButtonController.TransferState.NONE)
                handler.removeCallbacks(enablePushButtonRunnable)
            }

            override fun onFinished() {
                onCallJumpFinished()
            }
        }
    }

    /** Dialog 1 asks before moving the call to the mobile number in args ("mobileNumber"). */
    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        if (id != 1) {
            return super.onCreateDialog(id, args)
        }
        return AlertDialog.Builder(this)
            .setMessage(getString(R.string.call_jump_confirm, args?.getString("mobileNumber")))
            .setPositiveButton(R.string.switch_btn) { _, _ -> jumpCall() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onUpliftWhileLocked() {
        // The flag is set only for one refresh, so the locked failure message is chosen once and
        // the flag is clear again afterwards.
        isScreenLocked = true
        runOnUiThread({
            updateUpliftStatus()
            isScreenLocked = false
        })
    }

    override fun setImAddress(callImAddress: String?) {
        super.setImAddress(callImAddress)
        callButtonController.updateButtonStates()
    }

    override fun updateAudioRouteUi() {
        // On speaker the phone is not held to the ear, so the proximity lock is released. Any
        // other route takes the lock.
        if (audioRouteManager.currentRoute == AudioRoute.SPEAKER) {
            proximityHelper.releaseLock(true, true)
        } else {
            proximityHelper.acquireLock()
        }
    }

    override fun onCallEnded() {
        // Records the failure now. The refresh at 60001 ms lands just past the 60000 ms window in
        // updateUpliftStatus, so it hides the failure text.
        upliftFailedTime = SystemClock.elapsedRealtime()
        upliftStartTime = 0
        runOnUiThread(UpliftRefreshTask(0, this))
        handler2.postDelayed(UpliftRefreshTask(1, this), 60001)
    }

    override fun onMergeCallsRequested() {
        // Opens the 300000 ms uplifting window. The refresh at 300001 ms lands just after the
        // window ends.
        upliftStartTime = SystemClock.elapsedRealtime()
        updateUpliftStatus()
        handler2.postDelayed({ updateUpliftStatus() }, 300001)
    }

    override fun updateCallUi() {
        callButtonController.updateButtonStates()
    }

    fun startAddCallTransfer() {
        // The current call is marked for background transfer before the contact picker opens.
        var intent = Intent(this, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.BACKGROUND_CALL"
        intent.putExtra("CALL_ID", activeCallId)
        intent.putExtra("CALL_TRANSFER", true)
        startService(intent)

        // Then launch the contact list
        intent = Intent(applicationContext, AddCallActivity::class.java)
        intent.putExtra("TabIdToFocus", Tab.CONTACTS)
        startActivity(intent)
    }

    /**
     * Flips the call container. With changeUIAfter, the layout is refreshed when the first half
     * ends and a second flip brings the container back.
     */
    fun animateRotation(start: Float, end: Float, changeUIAfter: Boolean) {
        // Rotate around the centre of the call container
        val pivotX: Float = inCallContainer.width / 2.0f
        val pivotY: Float = inCallContainer.height / 2.0f
        val animation: Animation = FlipAnimation(
            start,
            end,
            pivotX,
            pivotY
        )
        // fillAfter holds the container at the end angle until the second half starts.
        animation.duration = 300
        animation.fillAfter = true
        animation.interpolator = AccelerateInterpolator()
        if (changeUIAfter) {
            val animationListener = object : EmptyAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    resetCallLayout()
                    // activeCall must be non-null when the animation ends.
                    lookupHandler?.requestLookup(activeCall!!.contactKey())
                    // Rotate the container back into place
                    isRotating = false
                    // Example with rotation 1: the first half turns 0 to 90, this one turns -90 to
                    // 0, and rotation becomes -1 so the next swap turns the other way.
                    animateRotation(-90.0f * rotation, 0.0f, false)
                    rotation *= -1
                }
            }
            animation.setAnimationListener(animationListener)
        }
        inCallContainer.startAnimation(animation)
    }

    // Starts the video call screen if the remote party sent video and there is only one call
    fun startVideoIfReady() {
        val remote = remoteVideo
        // Video starts only with remote video and no held call.
        if (remote && heldCallId == -1) {
            LOG2.debug("Remote video and only one call in progress - start video if service connected")
            if (callService != null) {
                LOG2.debug("startVideoView() pendingVideoStart=" + videoStartPending)
                if (heldCallId == -1) {
                    if (videoSupported) {
                        // Hide the audio screen unless the video start was requested locally
                        val show = !videoStartPending
                        // When video was requested locally, the audio screen stays visible and the
                        // video screen gets SHOW_DIALOG false.
                        if (show) {
                            window.setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN
                            )
                            storedContentView.visibility = View.INVISIBLE
                        }
                        val i = Intent(this, InVideoCallActivity::class.java)
                        // The video screen receives this screen's intent extras, which must be
                        // present.
                        i.putExtras(this.intent.extras!!.clone() as Bundle)
                        i.putExtra("SEND_VIDEO", videoStartPending)
                        i.putExtra("SHOW_DIALOG", show)
                        startActivity(i)
                        videoStartPending = false
                        callButtonController.setUpliftState(InCallButtonController.UpliftState.DONE)
                        handler.removeCallbacks(videoUpliftFailedRunnable)
                        // We are going to the in video call screen - there is no point remaining on the audio screen
                        finish()
                    } else {
                        LOG2.debug("Not showing video as CoS does not allow it")
                    }
                } else {
                    LOG2.debug("Not showing video as in multiple calls")
                }
            }
        } else if ((!remote || heldCallId != -1) && videoStartPending) {
            // Stop trying to start the video, as the conditions for it have failed
            LOG2.debug("stopVideoView() in audio activity")
            // Remote video is gone or a second call exists while a local request is pending, so
            // the request is dropped with a toast.
            toaster.showToastById(R.string.video_start_other_party_failed)
            videoStartPending = false
            callButtonController.setUpliftState(InCallButtonController.UpliftState.NONE)
            handler.removeCallbacks(videoUpliftFailedRunnable)
        }
    }

    // Action to be taken when the user clicks on the search CRM button
    fun searchCrm() {
        LOG2.logUser("Clicked 'Search CRM' button")

        // CRM search is not available while calls are merged
        if (mergedCallId != -1) {
            toaster.showToastById(R.string.overlay_error_crm_not_available_in_two_calls)
        } else {
            val callerId: ContactLookupResult? = contactResults[activeCallId]
            // Covers both a missing lookup result and a result without a number.
            if (callerId?.number == null) {
                // There is no number to search for
                toaster.showToastById(R.string.overlay_error_crm_not_available_with_no_number)
            } else {
                CrmSearch.search(this, callerId.number!!)
            }
        }
    }

    // Action to be taken when the user clicks on the jump call button
    fun switchCall() {
        if (heldCallId == -1) {
            LOG2.logUser("Clicked 'Switch Call'")
            // Ask the user to confirm the jump when a mobile number is configured
            var mobileNumber: String? = null
            // The confirmation dialog appears only when jump is allowed and a mobile number is
            // stored. An empty stored number jumps at once.
            if (isCallJumpAllowed()) {
                val fullMobileNumber =
                    AccountTypes.getString("mobilenumber", "")
                if (fullMobileNumber.isNotEmpty()) {
                    mobileNumber = (GlobalContext.get().get(PhoneNumberFormatter::class, null, null) as PhoneNumberFormatter)
                        .formatForDisplay(fullMobileNumber)
                }
            }
            if (mobileNumber != null) {
                val args = Bundle()
                args.putString("mobileNumber", mobileNumber)
                // Dialog 1 receives the formatted number through args.
                showDialog(1, args)
            } else {
                jumpCall()
            }
        } else {
            LOG2.logUser("Clicked 'Switch Call' when call on hold - displaying toast")
            toaster.showToastById(R.string.call_jump_multiple)
        }
    }

    // Action to be taken when the user clicks on the 'Video' button
    fun onVideoClicked() {
        if (mergedCallId != -1) {
            LOG2.logUser("Clicked 'Video', but merged call " + mergedCallId)
            toaster.showToastById(R.string.no_video_merged_calls)
        } else if (heldCallId != -1) {
            LOG2.logUser("Clicked 'Video', but held call " + heldCallId)
            toaster.showToastById(R.string.no_video_multiple_calls)
        } else {
            LOG2.logUser("Clicked 'Video'")
            // Without the camera permission, the uplift resumes from onPermissionsResult once all
            // permissions are granted.
            if (permissionManager.isGroupGranted(AppPermission.CAMERA)) {
                LOG2.debug("User has granted Camera permission so start the video")
                startVideoUplift()
            } else {
                LOG2.debug("User has not granted Camera permission so ask them for it")
                permissionManager.requestPermissionGroup(this, AppPermission.CAMERA)
            }
        }
    }

    /**
     * Rebuilds the persistent toast from pendingCallEvents. The views change only when the
     * displayed event changes or the queue empties.
     */
    fun updateCallEventToasts() {
        // Drop events that belong to calls which are neither the active nor the merged call
        pendingCallEvents.removeAll { reportedCallEvent ->
            val n1 = reportedCallEvent.callId
            // -2 marks an event for all calls, so those entries always stay.
            n1 != -2
                && n1 != activeCallId
                && n1 != mergedCallId
        }

        if (pendingCallEvents.isEmpty()) {
            // No more call events, but the toast is showing - so hide it
            if (callEventToast!!.visibility != View.GONE) {
                LOG2.debug("No more persistent call events so hide toast")
                callEventToast!!.visibility = View.GONE
            }
            currentCallEvent = null

            // Stop the animation of the switch button if we have no more events,
            // otherwise the transparency is not reset
            callButtonController.switchButton.clearAnimation()
        } else if (pendingCallEvents.last().event != currentCallEvent) {
            // We have the toast displayed, but it's not for the latest event - so change it
            currentCallEvent = pendingCallEvents.last().event
            val message = callEventToast!!.findViewById<TextView>(R.id.call_event_toast_text)
            message?.setText(callEventText(currentCallEvent!!))

            findViewById<ImageView>(R.id.call_event_toast_icon)?.setImageResource(currentCallEvent!!.iconRes)

            callEventToast!!.visibility = View.VISIBLE

            // While the activity is not resumed, also fire a toast unless the call screen options disable it
            if (!isResumed && !callScreenOptions().toastsDisabled) {
                showCallEventToast(currentCallEvent!!)
            }

            // Pulse the jump button for connection-loss events when call jumping is allowed
            if (currentCallEvent!!.isConnectionLoss
                && callButtonController.activity.isCallJumpAllowed()
            ) {
                val switchButton = callButtonController.switchButton
                // Pulses only when the switch background is at level 1. There are 41 passes of 500
                // ms, about 20 s, between half and full opacity.
                if (switchButton.background.level == 1) {
                    val alphaAnim = AlphaAnimation(0.5f, 1.0f)
                    alphaAnim.duration = 500
                    alphaAnim.interpolator = AccelerateDecelerateInterpolator()
                    alphaAnim.repeatCount = 40
                    alphaAnim.repeatMode = Animation.REVERSE

                    // Trigger the animation on the jump call button
                    callButtonController.switchButton.startAnimation(alphaAnim)
                }
            }
        }
    }

    /**
     * Shows at most one status: uplifting first, then a recent failure, then a failure while
     * locked. With none of these, the text is hidden.
     */
    fun updateUpliftStatus() {
        val now = SystemClock.elapsedRealtime()
        val showRefresh =
            upliftFailedTime != 0L && now < upliftFailedTime + 60000
        var textView: TextView? = null

        var message: Int? = null
        // Example: an uplift started at T and checked at T+1000 gives T+1000 < T+300000, so
        // uplifting shows. An upliftStartTime of 0 means no uplift.
        if (upliftStartTime > 0 && now < upliftStartTime + 300000) {
            message = R.string.call_status_uplifting
        } else if (showRefresh) {
            message = R.string.call_status_uplift_failed
        } else if (isScreenLocked) {
            message = R.string.call_status_uplift_failed_locked
        }
        textView = findViewById<TextView>(R.id.meetingUplift)
        if (message != null) {
            textView?.setText(message)
        }
        if (textView != null) {
            ViewHelper.setShown(textView, message != null)
        }
    }

    /**
     * Requests a video uplift for the current call and starts the timer for it failing.
     */
    fun startVideoUplift() {
        callButtonController.setUpliftState(InCallButtonController.UpliftState.STARTED)
        // If the video screen has not started within 5000 ms, the failure task resets the state
        // and shows a toast.
        handler.postDelayed(videoUpliftFailedRunnable, 5000)

        setLocalVideoEnabled(true)
        // Marks the request as local, so startVideoIfReady sends video and keeps the audio screen
        // shown.
        videoStartPending = true

        analyticsLogger.sendEventWithParam("Video sent", "Call type", callType)
    }

    override fun onPermissionsResult(allPermissionsGranted: Boolean) {
        if (allPermissionsGranted) {
            startVideoUplift()
        }
    }
    // ************************************************ //
    // Custom methods required for the audio call screen //
    // ************************************************ //
    // Called when calls are swapped, to set the audio screen correctly

    fun swapCalls() {
        LOG2.debug("Swap call")
        if (popupWindow!!.isShowing) {
            LOG2.debug("Hiding keypad as we've swapped calls")
            setDtmfPadVisible(false)
        }

        // Cancel waiting to do the cached lookups
        lookupHandler?.removeMessages(0)

        // Set before animating so onNewIntent does not reset the layout mid-flip.
        isRotating = true
        animateRotation(0.0f, 1.0f * rotation * 90, true)
    }

    // Refreshes the details of every call and resets the layout of the audio call screen
    fun resetCallLayout() {
        updateCallContactDetails(activeCall)
        updateCallContactDetails(heldCall)
        updateCallContactDetails(mergedCall)

        // Reset the rotation variable back to default
        if (heldCallId == -1) {
            // With no held call there is nothing to swap back to, so the flip direction returns to
            // the default.
            rotation = 1
        }

        // Without a merged call, the second name, the joining word and the split picture are
        // hidden.
        if (mergedCallId == -1) {
            (findViewById<View>(R.id.mergedContactName) as View?)?.let { ViewHelper.setShown(it, false) }
            (findViewById<View>(R.id.mergedContactAnd) as View?)?.let { ViewHelper.setShown(it, false) }
            (findViewById<View>(R.id.in_call_contact_picture_bitten_pie_container) as View?)?.let {
                ViewHelper.setShown(it, false)
            }
        }

        // Reapplies the proximity lock to match the current audio route.
        updateAudioRouteUi()
    }

    override fun onBackPressed() {
        // If the back button is used to close favourites overlay
        // then we don't need to finish the call screen as well
        if (favsOverlay.favouritesOverlay.visibility == View.VISIBLE) {
            favsOverlay.favouritesOverlay.visibility = View.GONE
            callButtonController.favouritesButton.isChecked = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cached caller details carry over from the previous instance across a configuration
        // change.
        val data: InAudioCallActivity? = this.lastCustomNonConfigurationInstance as InAudioCallActivity?
        if (data != null) {
            contactResults = data.contactResults
        }
        // Forces the lazy account config to resolve now rather than on first use.
        Objects.requireNonNull(deferredService)
    }

    override fun onDestroy() {
        // Drops pending uplift refreshes so none runs after the screen is destroyed.
        handler2.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onHangupClicked(view: View?) {
        super.onHangupClicked(view)
        // If a held call remains after hangup, the screen flips to it.
        if (heldCallId != -1) {
            swapCalls()
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Read before super updates the call IDs, so a swap can be detected.
        val oldActiveCallId = activeCallId
        super.onNewIntent(intent)

        transferFlag = intent.getBooleanExtra("CALL_TRANSFER", false)

        // Remove the cached caller details for any call that is neither active nor held
        val idsToDelete = HashSet<Int>()
        // IDs are collected first and removed afterwards, because removing while walking by index
        // would shift the keys and skip entries.
        for (i in 0 until contactResults.size()) {
            val id = contactResults.keyAt(i)
            if (id != activeCallId && id != heldCallId) {
                LOG2.debug("No longer have call with ID " + id)
                idsToDelete.add(id)
            }
        }
        for (id in idsToDelete) {
            contactResults.remove(id)
        }

        // Change call info in screen appropriately
        if (oldActiveCallId != -1 && oldActiveCallId != activeCallId) {
            LOG2.debug("We have swapped calls")
            if (callState == 1) {
                callStatusText.setText(R.string.call_status_calling)
            } else if (heldCallId != -1) {
                callStatusText.setText(R.string.call_status_call_held)
            }
            swapCalls()
        } else if (!isRotating) {
            resetCallLayout()
        }
        updateCallEventToasts()

        // A missing extra means no remote video, which also drops a pending local video request.
        remoteVideo = intent.getBooleanExtra("REMOTE_VIDEO", false)
        startVideoIfReady()
    }

    override fun onPause() {
        // While this is false, updateCallEventToasts also fires a one-off toast for a newly shown
        // event.
        isResumed = false
        moreOptionsDialog?.dismiss()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionManager.onPermissionResult()
    }

    override fun onResume() {
        isResumed = true
        super.onResume()
        // Tells the service which calls are active, held and merged on screen.
        val intent = Intent(this, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.FOREGROUND_CALL"
        intent.putExtra("CALL_ID", activeCallId)
        intent.putExtra("HELD_CALL_ID", heldCallId)
        intent.putExtra("MERGED_CALL_ID", mergedCallId)
        startService(intent)
        callButtonController.updateButtonStates()
        // Keeps the keypad button in step with a keypad still showing from before the pause.
        if (popupWindow!!.isShowing) {
            callButtonController.keypadShowing = true
            callButtonController.updateButtonStates()
        }
        // Tell the rest of the app that a call is in progress
        val disableNotificationIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CallInProgress")
        BroadcastSender.getInstance(this).sendBroadcast(disableNotificationIntent)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        callButtonController.updateButtonStates()
        // Video start and layout depend on callService, so both are retried once the service
        // connects.
        startVideoIfReady()
        resetCallLayout()
    }

    override fun getCallType(): String = "Audio"

    /**
     * Updates the display to remove cancelled call event toasts.
     * @param callEvent The event that has been completed.
     */
    override fun onCallEventCancelled(callEvent: CallEvent, callId: Int) {
        // -2 cancels the event across every call. Any other ID removes only that call's entries.
        if (callId == -2) {
            // Remove toasts for "all calls"
            LOG2.debug("Hide toasts for $callEvent for all calls")
            pendingCallEvents.removeAll(CallEventTypeFilter(callEvent = callEvent))
        } else {
            LOG2.debug("Hide toasts for $callEvent for all call with ID $callId")
            pendingCallEvents.removeAll(CallEventTypeAndIdFilter(callEvent = callEvent,
                callId = callId))
        }
        updateCallEventToasts()
    }

    /**
     * Read once when the activity is constructed.
     */
    private val videoSupported: Boolean = callSettings().isVideoCallingEnabled()
    companion object {
        val LOG2: TaggedLogger = TaggedLogger(InAudioCallActivity::class.java)
    }
}
