package com.cysadex.meeting.frontend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import kotlinx.coroutines.launch
import max.ActionReceiver
import max.AppServiceBindingActivity
import max.ContactPictureLoader
import max.ContactLookupRequest
import max.ContactLookupResult
import max.ContactViewBinder
import max.ImRecipient
import max.NotificationHelper
import max.TaggedLogger
import max.lookup

/**
 * UI for a meeting that has been scheduled but not yet started, waiting for recipient to join.
 *
 * This is a fullscreen activity that lets the user (host) know that a meeting
 * invite has been sent to the recipient.
 *
 * The host can also manually join the meeting if necessary by tapping on the Start Now button.
 * They can tap on the Cancel button to cancel the waiting meeting.
 *
 * If they haven't manually joined after 60 seconds, the meeting is cancelled and the
 * fullscreen activity disappears.
 */
class WaitingForParticipantsActivity : AppServiceBindingActivity() {
    private var meetingId: String? = null
    private lateinit var invitees: ArrayList<ImRecipient>
    private lateinit var nameTextView: TextView
    private lateinit var contactImageView: ImageView
    private var singleInviteeName: String? = null
    /**
     * Runs the 60-second timeout. onDestroy removes it, so it never fires after the activity is
     * gone.
     */
    private val handler = Handler()
    private val timeoutRunnable: Runnable = object : Runnable {
        override fun run() {
            cancelMeeting()
        }
    }
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private val joinedReceiver: ActionReceiver =
        object : ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.PARTICIPANT_JOINED_MEETING") {
            override fun onReceive(context: Context, intent: Intent) {
                LOG.info(
                    "Received broadcast with action " + intent.action
                )
                // Broadcasts for other meetings are ignored. Only a join for this meetingId
                // dismisses the screen.
                if (action == intent.action
                    && meetingId == intent.getStringExtra("meeting id")
                ) { //Some participant joined, dismiss
                    finish() // this will call onDestroy() so the notification will be cancelled
                }
            }
        }

    fun onCancelClicked(view: View?) {
        LOG.logUser("Clicked 'Cancel'")
        cancelMeeting()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        joinedReceiver.register(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.pending_meeting)
        meetingId = intent.getStringExtra("meeting id")
        // Throws if the invitees extra is missing. Callers must always supply it.
        invitees = intent.getParcelableArrayListExtra(
            "meeting invitees"
        )!!
        // Set only when there is exactly one invitee; zero or several leave it null.
        singleInviteeName = if (invitees.size == 1) invitees[0].rawAddress else null
        LOG.info("Creating waiting for participants activity for meeting: $meetingId")
        LOG.info("Recipients list received: $invitees")
        val callStatusText = findViewById<TextView>(R.id.callStatus)
        nameTextView = findViewById(R.id.contactName)
        contactImageView = findViewById(R.id.contactPicture)
        val joinMeetingButton = findViewById<TextView>(R.id.meeting_join_text)
        val cancelMeetingButton = findViewById<TextView>(R.id.meeting_cancel_text)
        callStatusText.setText(R.string.meeting_waiting_status_text)
        joinMeetingButton.setText(R.string.meeting_waiting_start)
        cancelMeetingButton.setText(R.string.meeting_waiting_cancel)
        // With an empty list the activity finishes, but the timeout below is still posted.
        // onDestroy removes it again.
        if (invitees.isEmpty()) {
            LOG.error("WaitingForParticipantsActivity started with empty invitees list")
            finish()
        } else {
            updateUI()
        }
        // Cancel the meeting if nobody has joined within 60 seconds
        handler.postDelayed(timeoutRunnable, 60000L)
    }

    override fun onDestroy() {
        // 202 is the id of the waiting-for-participants notification
        NotificationHelper.cancel(this, 202)
        // Without this, joining or a participant arriving would still have the meeting cancelled
        // when the 60 seconds expire.
        handler.removeCallbacks(timeoutRunnable)
        joinedReceiver.unregister(this)
        super.onDestroy()
    }

    /**
     * Back is ignored, so the screen only closes through its buttons, a join broadcast or the
     * timeout.
     */
    override fun onBackPressed() {
        /* Intentionally empty. We don't want the back button to take us anywhere. */
    }

    fun onDismissClicked(view: View) {
        LOG.logUser("Clicked 'Dismiss'. This should never be shown on the Waiting for participant screen")
        finish()
    }

    /**
     * finish() leads to onDestroy, which removes the timeout so the joined meeting is not
     * cancelled later.
     */
    fun onJoinClicked(view: View?) {
        LOG.logUser("Clicked 'Start Now'")
        val joinMeetingIntent = Intent(this, AppService::class.java)
        joinMeetingIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.JOIN_EXISTING_MEETING")
        joinMeetingIntent.putExtra("meeting id", meetingId)
        startService(joinMeetingIntent)
        finish()
    }

    /**
     * Only the invitees are refreshed. meetingId, the timeout and getIntent() keep their values
     * from creation, so the notification still carries the original intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        invitees = intent.getParcelableArrayListExtra(
            "meeting invitees"
        )!!
        LOG.info("New recipients list received: $invitees")
        updateUI()
    }

    /**
     * Uses id 202, the same id onDestroy cancels. Showing it again replaces the earlier
     * notification.
     */
    private fun showWaitingNotification(singleParticipantName: String?) {
        val title: String = getString(R.string.meeting_waiting_notification_title)
        val text: String
        text = if (singleParticipantName != null) {
            getString(R.string.meeting_waiting_notification_body_single_participant, singleParticipantName)
        } else {
            getString(R.string.meeting_waiting_notification_body_multiple_participants)
        }
        NotificationHelper.show(
            this, 202, title, text,
            intent, false, ""
        )
    }

    /**
     * Shared by the Cancel button and the timeout. finish() triggers onDestroy cleanup.
     */
    private fun cancelMeeting() {
        val cancelMeetingIntent = Intent(this, AppService::class.java)
        cancelMeetingIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.CANCEL_MEETING")
        cancelMeetingIntent.putExtra("meeting id", meetingId)
        startService(cancelMeetingIntent)
        finish()
    }

    /**
     * This formats the waiting for participants page based on the size
     * of the invitees list.
     *
     * If there is only 1 invitee: we look up the contact and display
     * their name and picture.
     * If there are multiple invitees: we display a generic message.
     */
    private fun updateUI() {
        // Recomputed because onNewIntent may change how many invitees there are.
        singleInviteeName = if (invitees.size == 1) invitees[0].rawAddress else null
        if (singleInviteeName != null) {
            val callback: ContactLookupResult = object : ContactLookupResult() {
                override fun onLookupComplete() {
                    // The lookup finishes asynchronously. If the list has grown to several
                    // invitees meanwhile, the generic UI is kept.
                    if (singleInviteeName != null) { // singleInviteeName could have changed by now
                        ContactPictureLoader.bind(
                            ContactViewBinder(nameTextView, null, contactImageView, null),
                            this
                        )
                        showWaitingNotification(contactName)
                    }
                }
            }
            val request = ContactLookupRequest(callback)
            // Launched in lifecycleScope, so the lookup is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch {
                request.lookup(singleInviteeName)
            }
        } else {
            nameTextView.setText(R.string.meeting_waiting_default_contact_name)
            nameTextView.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the picture's space in the layout.
            contactImageView.visibility = View.INVISIBLE
            showWaitingNotification(null)
        }
    }

    companion object {
        private val LOG = TaggedLogger(WaitingForParticipantsActivity::class.java)
    }
}
