package com.cysadex.call.frontend

import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import max.AnalyticsTracker
import max.BaseLockScreenActivity
import max.ProximityHelper
import max.ScreenLockListener
import max.TaggedLogger
import org.koin.android.ext.android.get

/**
 * The activity that handles "Answer" options for a waiting call.
 */
class CallWaitingAnswerLockScreen : BaseLockScreenActivity(), ScreenLockListener {

    /**
     * Our proximity sensor helper - manages whether we're close to the user's face (so that we don't
     * allow them to click on the 'Answer' button when it's off-screen)
     */
    private lateinit var proximityHelper: ProximityHelper

    override fun getLayout(): Int {
        return R.layout.call_waiting_answer_lock_screen
    }

    /**
     * If the proximity sensor says we're covered up, don't let the user click anything (mostly
     * so they don't by accident quickly answer or reject the call on their face). If not covered
     * up, then allow the user to use the touchscreen normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Swallow all touches while the sensor is covered
        return if (proximityHelper.sensorSuspended) {
            // Returning true marks the event as consumed, so no view receives it.
            true
        } else super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up the proximity sensor helper
        proximityHelper = ProximityHelper(this, this, false)
        if (proximityHelper.sensorMode) {
            // We allow proximity sensor support, so keep the screen on when we are active
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Use a different background depending on whether the screen is locked.
    override fun onScreenLockChanged(screenLocked: Boolean) {
        findViewById<View>(R.id.call_waiting_screen).setBackgroundResource(if (screenLocked)
            R.drawable.call_pull_screen_bkg
        else
            R.drawable.phone_screen_bkg
        )
    }

    override fun onStart() {
        // Paired with releaseLock in onStop and destroy in onDestroy.
        proximityHelper.acquireLock()
        super.onStart()
    }

    /**
     * Actions to take when buttons in the Call Waiting lock screen are clicked
     */
    fun onCallWaitingButtonClick(view: View) {
        val dropExistingCalls: Boolean
        val switchToNewCall:   Boolean
        // Left null for unknown views, which then send no analytics event.
        var analyticsAction:   String?

        when (view.id) {
            R.id.cw_hold_and_answer_button -> {
                // The 'Hold and answer' button was pressed - switch to the new call, and leave the existing one on hold
                LOG.logUser("Answer waiting call and hold current call")
                analyticsAction  = "Waiting answered, existing held"
                switchToNewCall  = true
                dropExistingCalls = false
            }
            R.id.cw_end_call_and_answer_button -> {
                // The 'End and answer' button was pressed - switch to the new call, ending the existing one
                LOG.logUser("Answer waiting call and end current call")
                analyticsAction  = "Waiting answered, existing dropped"
                switchToNewCall  = true
                dropExistingCalls = true
            }
            R.id.cw_ignore -> {
                // The Reject button was pressed - reject the waiting call and stay on the current one
                switchToNewCall   = false
                dropExistingCalls = false
                analyticsAction   = "Waiting rejected"

                LOG.logUser("Reject waiting call and return to current call")

                // Ask the application service to reject the waiting call
                val rejectIntent = Intent(this, AppService::class.java)
                rejectIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REJECT"
                rejectIntent.putExtra("CALL_ID", callId)
                // The reject request is sent to the service directly, and the switch step below is
                // skipped because switchToNewCall is false.
                getAppContext().startService(rejectIntent)
            }
            else -> {
                analyticsAction   = null
                // This view's button should not do anything when it is clicked.
                switchToNewCall   = false
                dropExistingCalls = false
            }
        }

        // Only the three known buttons produce an event.
        if (null != analyticsAction) {
            get<AnalyticsTracker>().sendEventWithParam("Call waiting", "Action", analyticsAction)
        }

        if (switchToNewCall) {
            // Set before finish so the fade applies to the transition that follows.
            overridePendingTransition(android.R.anim.fade_in, 0)

            LOG.info("Switch to new incoming call with ID $callId")

            // Ask the application service to switch to the new call
            val switchCallIntent = Intent(this, AppService::class.java)
            switchCallIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.SWITCH_CALL"
            // True only for 'End and answer'; 'Hold and answer' keeps the existing call.
            switchCallIntent.putExtra("DROP_OTHERS", dropExistingCalls)
            switchCallIntent.putExtra("CALL_ID", callId)

            startService(switchCallIntent)
        }

        // Every click, including on unknown views, closes this screen.
        finish()
    }


    override fun onStop() {
        // The lock is only released while the screen is on. The !! throws if no PowerManager is
        // available.
        if (getSystemService(PowerManager::class.java)!!.isScreenOn) {
            proximityHelper.releaseLock(true, true)
        }
        super.onStop()
    }

    override fun onDestroy() {
        proximityHelper.destroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Defaults to false, so without the extra the 'hold and answer' button stays visible.
        val is_ringback_playing = intent.getBooleanExtra("OUTGOING_UNANSWERED", false)
        LOG.info("Is there another call for which we're currently playing ringback? $is_ringback_playing")

        // Hide the 'hold and answer' button while another call of ours is still unanswered
        // (i.e. we are playing ringback for it).
        val holdAndAnswerButton = findViewById<View>(R.id.cw_hold_and_answer_button)
        holdAndAnswerButton.visibility = if (is_ringback_playing) View.GONE else View.VISIBLE
    }

    companion object {
        private val LOG: TaggedLogger = TaggedLogger(CallWaitingAnswerLockScreen::class.java)
    }
}
