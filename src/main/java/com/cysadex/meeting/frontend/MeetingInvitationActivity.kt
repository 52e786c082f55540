package com.cysadex.meeting.frontend

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.pjsip.PJSUA
import kotlinx.coroutines.launch
import max.ActionReceiver
import max.AnalyticsTracker
import max.PhoneContactLookup
import max.ContactLookupResult
import max.ContactPictureLoader
import max.ContactViewBinder
import max.ErrorReporter
import max.NotificationHelper
import max.RingerActivity
import max.TaggedLogger
import org.koin.core.context.GlobalContext

/**
 * Activity to allow the user to accept or reject an invite to a meeting.
 *
 * [MeetingInvitationActivity] looks up the inviter and shows their details on the screen.
 */
class MeetingInvitationActivity : RingerActivity() {

    private val pjsua: PJSUA? = PJSUA.getInstanceOrNull()

    /** Timeout handler used to stop the ringer after a period to avoid ringing indefinitely. */
    private var timeoutHandler: Handler? = null

    private var meetingId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This activity reads the meeting id under "meeting_id", the same key the cancel broadcast
        // is matched on. Requests to AppService carry it under "meeting id" instead.
        meetingId = intent.getStringExtra("meeting_id")
        val inviterNumber = intent.getStringExtra("from")
        LOG.info("Creating invitation activity for meeting $meetingId from $inviterNumber")

        // Disable joining the meeting if the device is locked on sdk < 26 - we can't unlock it.
        val keyguardManager = getSystemService(KeyguardManager::class.java)!!
        if (keyguardManager.isKeyguardLocked && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            var cancelButtonContainer = findViewById<LinearLayout>(R.id.cancelMeetingButtonContainer)
            cancelButtonContainer.visibility = View.GONE
            var joinButtonContainer = findViewById<LinearLayout>(R.id.joinMeetingButtonContainer)
            joinButtonContainer.visibility = View.GONE

            var dismissButtonContainer = findViewById<LinearLayout>(R.id.dismissInvitationButtonContainer)
            dismissButtonContainer.visibility = View.VISIBLE

            var brandName = getString(R.string.BRAND_NAME)

            var additionalInfoText = getString(R.string.meeting_invite_unlock_to_accept, brandName)
            var additionalDescriptionText = findViewById<TextView>(R.id.additionalDescriptionText)

            additionalDescriptionText.text = additionalInfoText
        }

        val callStatusText = findViewById<TextView>(R.id.callStatus)
        val contactNameText = findViewById<TextView>(R.id.contactName)
        val contactPictureView = findViewById<ImageView>(R.id.contactPicture)
        val joinButtonText = findViewById<TextView>(R.id.meeting_join_text)
        val cancelButtonText = findViewById<TextView>(R.id.meeting_cancel_text)

        // We still don't know the name of the inviter, so show default text whilst we
        // perform lookup.
        contactNameText.setText(R.string.meeting_invite_default_contact_name)
        callStatusText.setText(R.string.meeting_invite_status_text)
        joinButtonText.setText(R.string.meeting_invite_join)
        cancelButtonText.setText(R.string.meeting_invite_reject)

        val result = object : ContactLookupResult() {
            override fun onLookupComplete() {
                // Show the contact's name and picture.
                ContactPictureLoader.bind(ContactViewBinder(contactNameText, null, contactPictureView, null), this)
                // Assumes the lookup always fills in name. A null name throws here, after the
                // views are already bound.
                showNotification(displayName!!)
            }
        }

        val lookup = PhoneContactLookup(result)
        // The lookup runs in lifecycleScope, so it is cancelled when the activity is destroyed and
        // the callback never binds to views of a finished screen.
        lifecycleScope.launch { lookup.execute(inviterNumber) }

        // After 32 seconds, stop the ring tone.
        val handler = Handler()
        // This only silences the ringer. The screen and its buttons stay up until the user acts or
        // the meeting is cancelled.
        handler.postDelayed(ringerTimeout, 32000)
        timeoutHandler = handler
    }

    // Post a notification for the invitation; tapping it reopens this activity with the same intent.
    private fun showNotification(name: String) {
        val notificationTitle = getString(R.string.meeting_notify_title)
        val notificationBody = getString(R.string.meeting_notify_body, name)
        // Notification id 203 must match the one in cancelNotification, or the invitation
        // notification is left behind.
        NotificationHelper.show(
            this, 203, notificationTitle, notificationBody,
            intent, false, ""
        )
    }

    fun cancelNotification() {
        NotificationHelper.cancel(this, 203)
    }

    override fun onResume() {
        super.onResume()

        val joinButtonText = findViewById<TextView>(R.id.meeting_join_text)
        if (PJSUA.initializationSuccess == true && pjsua != null) {
            joinButtonText.setText(R.string.meeting_invite_join)
        }

        // This stays registered while paused and is only unregistered in onDestroy, so a cancel
        // still finishes the screen while it is in the background.
        cancelReceiver.register(this)

        // Start making the noise.
        startRinger()

        // Ask the AppService to broadcast the current values of the meeting.
        val intent = Intent(this, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.BROADCAST_CURRENT_VALUES"
        intent.putExtra("meeting id", meetingId)
        startService(intent)
    }

    override fun onPause() {
        // Stop the noise.
        stopRinger(stopVibrate = true)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelReceiver.unregister(this)
        // Always set in onCreate, so it is non-null here. Removing the callback stops a pending
        // timeout from touching the ringer after destroy.
        timeoutHandler!!.removeCallbacks(ringerTimeout)
        // Stop making the noise
        stopRinger(stopVibrate = true)
    }

    override fun onBackPressed() {
        // Do nothing, prevent back keys from navigating away from the invitation
    }

    override fun getLayout(): Int = R.layout.pending_meeting

    private val cancelReceiver: ActionReceiver =
        object : ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.CANCELED_MEETING") {
            override fun onReceive(context: Context, intent: Intent) {
                LOG.info("Received broadcast with action ${intent.action}")
                if (intent.action == "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.CANCELED_MEETING" ||
                    intent.action == "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.REJECTED_MEETING") {
                    // Only the invitation for this meeting closes. Broadcasts about other meetings
                    // are ignored.
                    if (meetingId == intent.getStringExtra("meeting_id")) {
                        // Meeting that was being advertised to us has been cancelled or rejected,
                        // so remove the notification and the activity.
                        LOG.info("Meeting has been cancelled. Finishing invitation activity.")
                        cancelNotification()
                        finish()
                    }
                }
            }
        }

    /** Rejects the meeting invitation. */
    fun onCancelClicked(view: View) {
        LOG.logUser("Clicked 'Cancel'. Rejecting meeting.")
        GlobalContext.get().get<AnalyticsTracker>().sendEvent("Not joining Meeting")

        // Ask the AppService to reject the meeting.
        val intent = Intent(this, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.REJECT_MEETING"
        intent.putExtra("meeting id", meetingId)
        startService(intent)

        // Rejecting also clears the notification, so tapping it cannot reopen an invitation that
        // has already been rejected.
        cancelNotification()
        finish()
    }

    fun onJoinClicked(view: View) {
        // Accept the meeting
        LOG.logUser("Clicked 'Join'. Joining meeting")

        val keyguardManager = getSystemService(KeyguardManager::class.java)!!
        // The service request, notification cancel and finish all sit inside the block, so if it
        // doesn't run the invitation stays on screen and only a warning is logged.
        ErrorReporter.runWhenUnlocked(keyguardManager, this, { LOG.warn("Unable to join meeting while locked") }) {
            GlobalContext.get().get<AnalyticsTracker>().sendEventWithParam(
                "User Joined Meeting",
                "From",
                "Invite"
            )

            // Tell the AppService to join the meeting
            val intent = Intent(this, AppService::class.java)
            intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.JOIN_EXISTING_MEETING"
            intent.putExtra("meeting id", meetingId)

            startService(intent)

            cancelNotification()
            finish()
        }
    }

    /** Timeout runnable that will stop the ringer after some period. */
    private val ringerTimeout = Runnable {
        LOG.info("Ringer has timed out.  Stop ringer")
        // Null-safe because the ringer may not exist when the timeout fires.
        ringer?.stop(true)
    }

    /** Closes the screen without responding to the invitation. */
    fun onDismissClicked(view: View) {
        LOG.logUser("Clicked 'Dismiss'. Not responding to meeting invite and dismissing screen.")
        // Nothing is sent to AppService and the notification is left in place, so the invitation
        // can still be reopened from it.
        finish()
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(MeetingInvitationActivity::class.java)
    }
}
