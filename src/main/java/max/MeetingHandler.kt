package max

import android.content.Intent
import android.os.ResultReceiver
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MeetingHandler(private val context: MeetingSipCore) : ServiceIntentHandler(context.meetingHandlerThread.looper), KoinComponent {
    /**
     * Replies to the caller's ResultReceiver at most once. Later onResult calls are ignored, even
     * when the intent carried no receiver.
     */
    class ResponseCallback(private val intent: Intent, private val action: String) : ActionListener {
        private var replied = false

        override fun onResult(result: ActionListener.Result) {
            // Locking makes the check and the setting of replied one step, so concurrent results
            // cannot both send.
            synchronized(this) {
                if (replied) {
                    return
                } else {
                    val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                    receiver?.let {
                        // The extras cannot be null here, because the receiver was just read from
                        // them. The reply carries the caller's own extras back with the action
                        // added.
                        val bundle = intent.extras!!
                        bundle.putString("action copy", action)
                        // The result code is the enum ordinal, so reordering ActionListener.Result
                        // changes the codes callers see.
                        receiver.send(result.ordinal, bundle)
                    }
                    replied = true
                }
            }
        }
    }

    override fun onHandleIntent(intent: Intent) {
        val action = intent.action
        val processor = context.meetingProcessor
        LOGGER.info("onHandleIntent with action $action and processor $processor")
        if (processor == null) {
            // We don't have a processor to handle a request - immediately
            // send back a failure response
            val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
            LOGGER.warn("No processor to handle request - pass failure to $receiver")
            // Code 2 is sent with no bundle, unlike replies made through ResponseCallback.
            receiver?.send(2, null)
        } else {
            if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.JOIN_NEW_MEETING" == action) {
                // Extract the necessary information from the intent
                val participantName = intent.getStringExtra("participant name")
                // The cast throws if "meeting params" is missing or has another type.
                val params = intent.getSerializableExtra("meeting params") as MeetingParams
                // Send analytics events
                get<AnalyticsTracker>().sendEventWithParams("User Joined Meeting", "From", "Meeting ID",
                        "Is a registered webinar", params.webinarToken != null)
                processor.createAndJoinMeeting(params, participantName, ResponseCallback(intent, action))
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.JOIN_EXISTING_MEETING" == action) {
                // The user has tried to join an open meeting.  Send the meeting ID through to the
                // Meeting Manager.
                val id = intent.getStringExtra("meeting id")
                // Only the join, leave and no-processor paths reply to the receiver. This and the
                // other actions never do.
                processor.joinMeeting(id)
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.REJECT_MEETING" == action) {
                // The user has decided to reject the meeting.  Pass this request through to the
                // meeting manager; as we're not joining, we don't need a responseCallback.
                val id = intent.getStringExtra("meeting id")
                // An unknown id is only logged.
                processor.getMeeting(id)?.reject(false) ?: MeetingManager.LOG.warnAll("Unable to reject meeting for id ", id)
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.RETURN_TO_MEETING" == action) {
                // The user has tried to return to the ongoing meeting.  Pass this request on to the
                // Meeting Manager.
                processor.returnToMeeting()
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.END_CURRENT_MEETING" == action) {
                // The user has tried to leave or end the active meeting.  Pass this request on to the
                // Meeting Manager.
                processor.leaveCurrentMeeting(ResponseCallback(intent, action), false)
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.BROADCAST_CURRENT_VALUES" == action) {
                // Meeting values have been requested.  Pass this request on to the
                // meeting manager.
                val id = intent.getStringExtra("meeting id")
                processor.notifyMeetingInfo(id)
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.CANCEL_MEETING" == action) {
                val id = intent.getStringExtra("meeting id")
                processor.cancelMeeting(id)
            } else {
                LOGGER.warn("Unexpected meeting action: $action")
            }
        }
    }

    companion object {
        private val LOGGER = TaggedLogger(MeetingHandler::class.java)
    }
}
