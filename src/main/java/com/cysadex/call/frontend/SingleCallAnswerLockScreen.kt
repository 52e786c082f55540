/*
 * Shows an incoming call on the lock screen with two drag tracks, one to answer and one to
 * decline. A finished drag on the accept track checks the microphone permission group. If the
 * permission is missing, it sets answerOnPermissionGranted and requests the group, and
 * onPermissionsResult later either answers or resets both tracks. A finished drag on the decline
 * track marks the call handled, cleans up, asks AppService to reject the call, broadcasts that no
 * calls are in progress and finishes. The flag can also arrive through onNewIntent, and
 * onServiceConnected answers at once when the flag is set and the permission is already held.
 */
package com.cysadex.call.frontend

import org.koin.core.parameter.parametersOf

import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import max.AnalyticsTracker
import max.AppPermission
import max.BaseIncomingCallActivity
import max.BroadcastSender
import max.Lifecycle
import max.PermissionCallback
import max.PermissionManager
import max.TaggedLogger
import org.koin.core.component.KoinComponent

class SingleCallAnswerLockScreen : BaseIncomingCallActivity(),
        PermissionCallback,
        KoinComponent {
    /**
     * Resolved from Koin, with this activity supplied for both parameters.
     */
    private val permissions = GlobalContext.get().get(PermissionManager::class, null) { parametersOf(this, this) } as PermissionManager
    /**
     * When true, a granted permission result or a service connection answers the call
     * automatically. It is set by a finished accept drag or by the intent extra in onNewIntent,
     * and is false otherwise.
     */
    private var answerOnPermissionGranted = false
    lateinit var acceptTrack: DragTrack
    lateinit var declineTrack: DragTrack

    object Constants {
        const val ANSWER_ON_PERMISSION_GRANTED = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ANSWER_ON_PERMISSION_GRANTED"
    }

    companion object {
        private val LOG = TaggedLogger(SingleCallAnswerLockScreen::class.java)
    }

    // Overrides
    @Override
    override fun onPermissionsResult(allPermissionsGranted: Boolean) {
        LOG.info("Received permission request result - Granted: ${allPermissionsGranted}")
        // Both conditions must hold, so a grant from the request made in onCreate, where the flag
        // is still false, only restores the tracks.
        if (allPermissionsGranted && answerOnPermissionGranted) {
            acceptCall()
        } else {
            LOG.info("Permission not granted, or should not automatically answer, so reset the DragTracks in the UI")
            // Cancelling both drags and showing both tracks again lets the user retry after a
            // denial or a grant that should not answer.
            acceptTrack.cancelDrag()
            declineTrack.cancelDrag()
            acceptTrack.visibility = View.VISIBLE
            declineTrack.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        acceptTrack = findViewById<DragTrack>(R.id.answerTrack)
        // On each track, starting a drag shows the other track and reset hides it again.
        acceptTrack.setListener(object : Lifecycle {
            override fun start() {
                declineTrack.visibility = View.VISIBLE
            }

            override fun stop () {
                LOG.logUser("Accepted incoming call with ID $callId")
                val hasAllPermissions =
                    permissions.isGroupGrantedOrNotify(AppPermission.MICROPHONE)
                if (!hasAllPermissions) {
                    // The flag makes onPermissionsResult answer the call once the requested
                    // permission is granted.
                    answerOnPermissionGranted = true
                    permissions.requestPermissionGroup(
                        this@SingleCallAnswerLockScreen,
                        AppPermission.MICROPHONE
                    )
                } else {
                    acceptCall()
                }
            }

            override fun reset() {
                declineTrack.visibility = View.INVISIBLE
            }
        })

        declineTrack = findViewById<DragTrack>(R.id.declineTrack)
        declineTrack.setListener(object : Lifecycle {
            override fun start() {
                acceptTrack.visibility = View.VISIBLE
            }

            override fun stop () {
                LOG.logUser("Declined incoming call with ID $callId")
                (GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker).sendEvent("Inc call declined")
                this@SingleCallAnswerLockScreen.callHandled = true
                cleanUp(true)
                // The reject request goes to AppService through the app context, with the call ID
                // in the CALL_ID extra. The broadcast that follows carries Rejecting set to true.
                val declineIntent = Intent(this@SingleCallAnswerLockScreen.getAppContext(), AppService::class.java)
                declineIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REJECT"
                declineIntent.putExtra("CALL_ID", this@SingleCallAnswerLockScreen.callId)
                this@SingleCallAnswerLockScreen.getAppContext().startService(declineIntent)
                val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.NoCallsInProgress")
                intent.putExtra("Rejecting", true)
                (GlobalContext.get().get(BroadcastSender::class, null, null) as BroadcastSender).sendBroadcast(intent)
                // The guard skips finish when the activity is already finishing.
                if (!isFinishing()) {
                    finish()
                }
            }

            override fun reset() {
                acceptTrack.visibility = View.INVISIBLE
            }
        })

        // This up-front request leaves answerOnPermissionGranted false, so a grant here does not
        // answer the call by itself.
        val hasAllPermissions = permissions.isGroupGrantedOrNotify(AppPermission.MICROPHONE)
        if (!hasAllPermissions) {
            permissions.requestPermissionGroup(this, AppPermission.MICROPHONE)
        }
    }

    override fun onDestroy() {
        cleanUp(true)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        answerOnPermissionGranted = intent.getBooleanExtra(Constants.ANSWER_ON_PERMISSION_GRANTED, false)
    }

    override fun onPause() {
        // Cleanup runs on every pause as well as on destroy, cancel, decline and accept.
        cleanUp(true)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result on to the permission manager.
        this.permissions.onPermissionResult()
    }

    override fun onResume() {
        super.onResume()
        handleResume()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)

        // This covers a flag delivered by intent when the microphone permission is already held by
        // the time the service binds.
        if (answerOnPermissionGranted && permissions.isGroupGrantedOrNotify(AppPermission.MICROPHONE)) {
            LOG.info("Already have microphone permission and should answer call if already granted. So just answer the call.")
            acceptCall()
        }
    }

    override fun onCancelled() {
        LOG.info("onCancelled")
        cleanUp(true)
        super.onCancelled()
    }

    override fun getLayout() = R.layout.single_call_answer_lock_screen

    /**
     * Marks the call handled and cleans up before answering. Nothing happens without an incoming
     * call, and the screen finishes only when answer() returns true.
     */
    fun acceptCall() {
        (GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker).sendEvent("Inc call accepted")
        this.callHandled = true
        cleanUp(true)

        val cvm = this.incomingCall
        if (cvm != null) {
            if (cvm.answer() && !isFinishing) {
                finish()
            }
        }
    }
}
