/*
 * Lets the user enter a meeting ID and a display name, then asks the app service to join that
 * meeting. The activity binds to AppService in onResume and unbinds in onPause. The binding
 * supplies the meeting controller and invite helper that the join checks depend on, so joining
 * stays disabled until the service connects. Text changes, connection events, join requests and
 * join results all re-evaluate isJoinable to enable or disable the button. A join either returns
 * to a meeting already in progress or hands MeetingJoiner a JoinMeetingRunnable. When run, that
 * runnable starts the service with the parameters and a result receiver, which finishes the
 * activity on success or re-enables joining on failure.
 */
package com.cysadex.meeting.frontend

import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import java.io.Serializable
import android.os.ResultReceiver
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import max.AccountTypes
import max.ActionListener
import max.ActiveCallId
import max.ContextMenuTrackingView
import max.ServiceBinderInterface
import max.MeetingController
import max.MeetingErrorType
import max.MeetingInviteHelper
import max.MeetingJoiner
import max.MeetingParams
import max.NetworkRepository
import max.TaggedLogger
import max.TextChangeHelper
import max.Toaster

/**
 * Allows the user to enter meeting details and join the meeting.
 *
 * The meeting ID and (optional) webinar token and password may be passed in an intent.
 */
class JoinMeetingActivity : ContextMenuTrackingView() {

    /**
     * True between onServiceConnected and onServiceDisconnected; isJoinable requires it.
     */
    private var serviceBound = false

    /**
     * Both set from the service binder on connection and cleared on disconnection.
     */
    private var meetingService: MeetingController? = null
    private var meetingSession: MeetingInviteHelper? = null
    /**
     * Copied from the intent's MeetingParams. meetingPasscode holds its webinarToken and
     * meetingHostKey its password, and joinMeeting maps them back to the same fields.
     */
    private var meetingPasscode: String? = null
    private var meetingHostKey: String? = null
    private lateinit var meetingIdEntry: EditText
    private lateinit var participantEntry: EditText
    private lateinit var joinButton: Button
    private lateinit var toolbar: MaxToolbar
    /**
     * Set while a join request is outstanding, so the button stays disabled and a second join
     * cannot start; the result receiver clears it.
     */
    private var joiningInProgress = false
    /**
     * Decided once in onCreate from the active call id.
     */
    private var participantNameEditable = false
    private val toaster = Toaster(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.info("onCreate: ${intent}")
        super.onCreate(savedInstanceState)

        // Hides the keyboard only on first creation, so a recreated activity keeps its previous
        // keyboard state.
        if (savedInstanceState == null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
        setContentView(R.layout.join_meeting)

        val meetingParams = MeetingParams.fromIntent(intent)
        val meetingId = meetingParams?.id
        meetingPasscode = meetingParams?.webinarToken
        meetingHostKey = meetingParams?.password

        // An ID from the intent swaps the editable entry for a read-only display, but the entry
        // still gets the ID so isJoinable and joinMeeting can read it. For example, an intent ID
        // of "123" hides the entry and shows "123" with its title. No ID shows the empty entry and
        // the URL hint instead.
        val hasMeetingId = meetingId != null && meetingId.isNotEmpty()
        meetingIdEntry = findViewById(R.id.meeting_id_entry)
        participantEntry = findViewById(R.id.participant_name_entry)
        joinButton = findViewById(R.id.join_meeting_button)
        toolbar = findViewById(R.id.join_meeting_toolbar)
        toolbar.setUpToolbar(this,
                                R.string.join_meeting_activity_title)

        meetingIdEntry.setText(meetingId)
        meetingIdEntry.visibility = if (hasMeetingId) View.GONE else View.VISIBLE
        val meetingIdDisplay = findViewById<TextView>(R.id.meeting_id_display)
        meetingIdDisplay.visibility = if (hasMeetingId) View.VISIBLE else View.GONE
        meetingIdDisplay.text = meetingId

        // Both fields share one watcher, so any edit re-checks whether joining is allowed.
        val textListener = TextChangeHelper.Watcher {
            updateJoinButton()
        }
        participantEntry.addTextChangedListener(textListener)
        meetingIdEntry.addTextChangedListener(textListener)
        // Run once now so the button starts disabled, since the service is not bound yet.
        updateJoinButton()

        participantEntry.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                logger.logUser("Editor action pressed on participant entry: $actionId")
                // Done joins only under the same conditions that enable the button; other actions
                // return false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE && isJoinable) {
                    joinMeeting("Done pressed on keyboard")
                    return true
                }
                return false
            }
        })

        // The participant name can only be edited while there is no current call id
        participantNameEditable = ActiveCallId.get() == -1L

        // Make the participantName field appear as a 'text' rather than edittext
        participantEntry.visibility = View.VISIBLE
        // With no active call the field is editable. During a call it cannot be clicked or
        // focused, and getParticipantName takes the name from the service instead.
        participantEntry.isClickable = participantNameEditable
        participantEntry.isFocusable = participantNameEditable

        val title = findViewById<View>(R.id.meeting_id_title)
        title.visibility = if (hasMeetingId) View.VISIBLE else View.GONE
        val hint = findViewById<View>(R.id.meeting_url_hint)
        hint.visibility = if (hasMeetingId) View.GONE else View.VISIBLE
    }

    fun onJoinClicked(view: View?) {
        // An unbound service (null controller) and a missing network connection both show the same
        // error.
        if (meetingService == null || !GlobalContext.get().get<NetworkRepository>().isConnected) {
            MeetingErrorType.MEETING_PROCESSOR_IS_NULL.showError(this)
        } else {
            joinMeeting("Join clicked")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logger.info("onNewIntent: $intent")
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
            // Assumes AppService's binder implements ServiceBinderInterface; any other binder throws
            // ClassCastException.
            val localBinder = binder as ServiceBinderInterface
            meetingService = localBinder.meetingController
            meetingSession = MeetingInviteHelper(this@JoinMeetingActivity, localBinder)
            logger.info("onServiceConnected: $className, $binder, got interface $meetingService")
            serviceBound = true
            // Fills the name field with the service's display name, replacing anything typed, then
            // re-evaluates the button now that serviceBound is true.
            participantEntry.setText(meetingSession!!.displayName)
            updateJoinButton()
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            logger.info("onServiceDisconnected: $className")
            // Clearing these disables joining until the next connection.
            meetingService = null
            serviceBound = false
            meetingSession = null
        }
    }

    override fun onPause() {
        super.onPause()
        // The typed name is saved before unbinding, so it persists even if the user leaves without
        // joining.
        saveParticipantName()
        unbindService(serviceConnection)
    }

    override fun onResume() {
        logger.info("onResume: $intent")
        super.onResume()
        val svc = Intent(this, AppService::class.java)
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later, so
        // joining stays disabled until then.
        bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private val isJoinable: Boolean
        get() {
            val name = getParticipantName()
            // Joining needs all of these: a bound service, a non-empty name, a non-empty meeting
            // ID and no join already in progress.
            return serviceBound && name != null &&
                name.isNotEmpty() &&
                meetingIdEntry.text.isNotEmpty() &&
                !joiningInProgress
        }

    private fun getParticipantName(): String {
        // Uses the typed text while the field is editable or before the service connects.
        // Otherwise it uses the display name from meetingSession, which is set in the same
        // callback as meetingService.
        val name = if (participantNameEditable || meetingService == null) {
            participantEntry.text.toString()
        }
        else {
            meetingSession!!.displayName
        }
        return name
    }

    private fun joinMeeting(how: String) {
        // If the invite helper reports a call in progress, the join is abandoned without changing
        // joiningInProgress.
        if (meetingSession != null && meetingSession!!.checkInCall()) {
            // Exit immediately if already on a call
            return
        }
        saveParticipantName()
        val meetingParams = MeetingParams(
            id = meetingIdEntry.text.toString(),
            password = meetingHostKey,
            webinarToken = meetingPasscode
        )
        val name = getParticipantName()
        logger.logUser("$how - starting Meeting: ${meetingParams.id} Name: $name")
        // With no controller this comparison is false, so a new join is attempted.
        if (meetingService?.isInMeeting(meetingParams.id) == true) {
            // Ask engine to show meeting UI
            logger.info("Asked to join a meeting we are already in. Return to it.")
            val svcIntent = Intent(this, AppService::class.java)
            // Asks the service to bring back the UI of the meeting already joined, then closes
            // this screen.
            svcIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.RETURN_TO_MEETING"
            startService(svcIntent)
            finish()
        }
        else {
            // Disables the button before handing off, so a repeated tap cannot start a second
            // join.
            joiningInProgress = true
            updateJoinButton()
            MeetingJoiner.instance.join(this, meetingService, JoinMeetingRunnable(this, meetingParams, name))
        }
        // Runs on both branches; after a new join it keeps the button disabled until the result
        // arrives.
        updateJoinButton()
    }

    private fun saveParticipantName() {
        // Always stores the field's text under a fixed key, even when getParticipantName would
        // return the service's name.
        AccountTypes.putString("accession meeting display name", participantEntry.text.toString())
    }

    private fun updateJoinButton() {
        val joinable = isJoinable
        joinButton.isEnabled = joinable
    }

    /**
     * Holds the activity, parameters and name so the join can start the service whenever it is
     * run.
     */
    private class JoinMeetingRunnable(
        val activity: JoinMeetingActivity,
        val meetingParams: MeetingParams,
        val participantName: String,
    ) : Runnable {
        override fun run() {
            val intent = Intent(activity, AppService::class.java)
            intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.JOIN_NEW_MEETING"
            // The cast selects the Serializable putExtra overload. The receiver lets the service
            // report the outcome back to this activity.
            intent.putExtra("meeting params", meetingParams as Serializable)
            intent.putExtra("participant name", participantName)
            // Handler() binds to the looper of the thread running this runnable, so results are
            // delivered on that thread.
            intent.putExtra("receiver", JoinResultReceiver(Handler(), this))
            activity.startService(intent)
        }

        private class JoinResultReceiver(handler: Handler?, val runnable: JoinMeetingRunnable) : ResultReceiver(handler) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                // resultCode must be an ActionListener.Result ordinal. A code outside the range throws
                // ArrayIndexOutOfBoundsException.
                val result = ActionListener.Result.values()[resultCode]
                logger.info("Got join result $result")
                // Success finishes the activity, and FAILURE_NO_PROCESSOR also shows a
                // network-error toast. Every other result only re-enables joining below.
                if (result.success) {
                    runnable.activity.finish()
                }
                else if (ActionListener.Result.FAILURE_NO_PROCESSOR == result) {
                    runnable.activity.toaster.showToastById(R.string.ERROR_NETWORK_ERROR)
                }

                // Show the keyboard again for the focused view after a short delay
                runnable.activity.meetingIdEntry.postDelayed({
                    val view = runnable.activity.currentFocus
                    if (view != null) {
                        val inputMethod =
                            runnable.activity.getSystemService(InputMethodManager::class.java)!!
                        inputMethod.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                    }
                }, 150)
                // Cleared on every result, so the button reflects isJoinable again even after a
                // failure.
                runnable.activity.joiningInProgress = false
                runnable.activity.updateJoinButton()
            }
        }

    }

    companion object {
        private val logger = TaggedLogger(JoinMeetingActivity::class.java)
    }
}
