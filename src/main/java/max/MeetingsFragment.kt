/*
 * Shows the meeting home screen and runs its buttons: create or invite, schedule, view scheduled
 * meetings, join, and return to an ongoing meeting. The fragment waits for a bound service binder
 * and for its views to exist before `updateButtons` picks which buttons to show from the session
 * state, the last status received by broadcast, and a feature gate. `onCreateView` hides the root
 * view, and the first complete `updateButtons` call reveals it. `onClick` handles every button,
 * drops clicks that come too close together, and checks the session and network before any create
 * or list action.
 */
package max

import org.koin.java.KoinJavaComponent
import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.meeting.frontend.JoinMeetingActivity
import com.cysadex.meeting.frontend.ScheduleMeetingActivity

import us.zoom.sdk.MeetingStatus

class MeetingsFragment : BaseServiceFragment(), View.OnClickListener {

    lateinit var rootView : View
    /**
     * Set once the views are bound, so `updateButtons` never touches an uninitialized view when a
     * broadcast or service connection arrives first.
     */
    var viewsCreated : Boolean = false

    lateinit var createButton : CardView
    lateinit var scheduleButton : CardView
    lateinit var viewScheduledMeetingsButton : Button
    lateinit var joinButton : Button
    lateinit var returnButton : Button
    lateinit var createButtonText : TextView

    /**
     * Null until the service connects; while it is null, `updateButtons` does nothing and the root
     * view stays invisible.
     */
    var meetingService : ServiceBinderInterface? = null
    var meetingController : MeetingInviteHelper? = null

    /**
     * Holds the elapsed-realtime timestamp of the most recent click, including clicks that were
     * ignored.
     */
    var lastClickTime = 0L

    var meetingStatus : MeetingStatus? = MeetingStatus.MEETING_STATUS_IDLE

    val meetingStateReceiver =
        object : ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE") {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing extra yields null, which falls through to the idle layout in
                // `updateButtons` unless the session reports it is in a meeting.
                meetingStatus = intent.getSerializableExtra("meeting state") as MeetingStatus?
                updateButtons()
            }
        }

    // Clicks closer together than this are ignored
    val clickIntervalMillis = 500

    companion object {
        val LOG = TaggedLogger(MeetingsFragment::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered for the fragment's whole life, not just while the view
        // exists, and is unregistered in `onDestroy`.
        meetingStateReceiver.register(parentActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The view is not attached here; the container attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_meetings, container, false)

        createButton = rootView.findViewById(R.id.create_meeting_button)
        scheduleButton = rootView.findViewById(R.id.schedule_meeting_button)
        viewScheduledMeetingsButton = rootView.findViewById(R.id.scheduled_meetings_button)
        joinButton = rootView.findViewById(R.id.join_meeting_button)
        returnButton = rootView.findViewById(R.id.return_to_meeting_button)
        createButtonText = rootView.findViewById(R.id.create_meeting_button_text)

        createButton.setOnClickListener(this)
        scheduleButton.setOnClickListener(this)
        viewScheduledMeetingsButton.setOnClickListener(this)
        joinButton.setOnClickListener(this)
        returnButton.setOnClickListener(this)

        viewsCreated = true

        // Make the root view invisible until the buttons have had time to update
        rootView.visibility = View.INVISIBLE

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        meetingStateReceiver.unregister(parentActivity)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the buttons on each resume, so status changes made while the screen was away
        // are picked up.
        updateButtons()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        meetingService = service as ServiceBinderInterface?
        meetingController = MeetingInviteHelper(requireActivity(), meetingService!!)
        updateButtons()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        meetingController = null
        super.onServiceDisconnected(name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {
        // Do nothing
    }

    /**
     * Does nothing until both the binder and the views exist. Example: in a meeting with emergency
     * not allowed, the return button shows, join is hidden, and create, schedule and the scheduled
     * list are hidden by the override below.
     */
    fun updateButtons() {
        if (meetingService != null && viewsCreated) {

            // The gate is fetched from the global Koin container on every call, so a changed flag
            // takes effect on the next refresh.
            val emergencyAllowed = GlobalContext.get().get<CosFeatureGate>(
                CosFeatureGate::class,
                null,
                null
            ).isEmergencyAllowed()

            val binder = meetingService!!

            val meetingSession = binder.meetingController
            // The session's in-meeting check takes priority over the broadcast status, and the
            // connecting status is consulted only when the session is not in a meeting.
            if (meetingSession != null && meetingSession.isInMeeting()) {
                createButtonText.setText(R.string.invite_to_current_meeting)
                createButton.visibility = View.VISIBLE
                joinButton.visibility = View.GONE
                returnButton.visibility = View.VISIBLE
            } else if (MeetingStatus.MEETING_STATUS_CONNECTING == meetingStatus) {
                // Meeting is connecting, so only the return button is shown
                createButton.visibility = View.GONE
                joinButton.visibility = View.GONE
                returnButton.visibility = View.VISIBLE
            } else {
                createButtonText.setText(R.string.create_a_meeting)
                createButton.visibility = View.VISIBLE
                joinButton.visibility = View.VISIBLE
                returnButton.visibility = View.GONE
            }

            scheduleButton.visibility = View.VISIBLE
            viewScheduledMeetingsButton.visibility = View.VISIBLE

            // Runs after the per-state choice, so it hides create even when a meeting state chose
            // to show it.
            if (!emergencyAllowed) {
                createButton.visibility = View.GONE
                scheduleButton.visibility = View.GONE
                viewScheduledMeetingsButton.visibility = View.GONE
            }

            // Re-enables create after the click handler disabled it on a path that did not
            // re-enable it.
            createButton.isEnabled = true
            rootView.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        val errorType = MeetingErrorType.MEETING_PROCESSOR_IS_NULL
        // Every click, accepted or not, resets the timestamp at the end. Example: clicks at 10000,
        // 10300 and 10700 ms accept only the first, because each gap (300 and 400 ms) is not over
        // 500.
        if (SystemClock.elapsedRealtime() - lastClickTime > clickIntervalMillis) {
            when (view.id) {
                R.id.create_meeting_button -> {
                    // Disabled at once to stop a second create; only the no-session or no-network
                    // branch re-enables it here, and otherwise `updateButtons` does.
                    createButton.isEnabled = false
                    LOG.logUser("Clicked 'Create'")
                    val controller: MeetingInviteHelper? = meetingController
                    if (controller != null) {
                        val meetingSession = controller.sessionService.meetingController
                        // If any of these checks returns true, nothing more happens here and the
                        // button stays disabled.
                        if (!controller.checkInCall() && !controller.checkMeetingLocked() && !controller.checkChatConnection()) {
                            if (meetingSession != null && KoinJavaComponent.get<NetworkRepository>(NetworkRepository::class.java).isConnected) {
                                // The analytics event text depends on whether this create adds
                                // people to the current meeting or starts a new one.
                                val value = if (meetingSession.isInMeeting()) "Adding Participant to Meeting" else "User Created new Meeting"
                                KoinJavaComponent.get<AnalyticsTracker>(AnalyticsTracker::class.java).sendEventWithParam(value, "From", "Scratch")
                                controller.openInviteScreen(null, 1)
                            } else {
                                // Both a missing session and a lost network show the same error
                                // type, set at the top of this method.
                                errorType.showError(controller.activity)
                                createButton.isEnabled = true
                            }
                        }
                    }
                }
                R.id.join_meeting_button -> {
                    LOG.logUser("Clicked 'Join'")
                    val controller2: MeetingInviteHelper? = this.meetingController
                    // Without a controller, join proceeds; with one, it is blocked while
                    // `checkInCall` returns true.
                    if (controller2 == null || !controller2.checkInCall()) {
                        startActivity(Intent(this.activity, JoinMeetingActivity::class.java))
                    }
                }
                R.id.return_to_meeting_button -> {
                    val intent = Intent(this.activity, AppService::class.java)
                    // Asks the app service to bring back the meeting by intent action; it is
                    // started, not bound.
                    intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.RETURN_TO_MEETING")
                    requireActivity().startService(intent)
                }
                R.id.schedule_meeting_button -> {
                    LOG.logUser("Clicked 'Schedule'")
                    startActivity(Intent(this.activity, ScheduleMeetingActivity::class.java))
                }
                R.id.scheduled_meetings_button -> {
                    LOG.logUser("Clicked 'View Scheduled Meetings'")
                    val controller2 = meetingController
                    if (controller2 != null) {
                        val meetingSession = controller2.sessionService.meetingController
                        if (meetingSession != null && KoinJavaComponent.get<NetworkRepository>(NetworkRepository::class.java).isConnected) {
                            // The callback receives the controller so it can present the loaded
                            // list.
                            meetingSession.loadMeetings(ScheduledMeetingsCallback(controller2))
                        } else {
                            errorType.showError(controller2.activity)
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Updated after the `when` block, so ignored clicks also push back the next accepted
        // click.
        this.lastClickTime = SystemClock.elapsedRealtime()
    }
}
