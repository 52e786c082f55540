/*
 * Lets the user create a new scheduled meeting or edit an existing one, then submits it and shares
 * the result. onCreate only sets up the window and toolbar, and the form is filled in
 * onServiceConnected, because both the meeting controller and the default topic come from the
 * bound service. The form's cells, the two Calendar fields and audioOption hold the state, and
 * buildMeeting turns them back into a ZoomMeetingInfo for saving state and for submitting.
 * onScheduleClicked validates the form and sends it to the MeetingController, which answers
 * through onSuccess or onFailure. Dialog and picker callbacks write their results back into the
 * same cells and calendars.
 */
package com.cysadex.meeting.frontend

import android.content.ComponentName
import android.content.DialogInterface
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.settings.frontend.CheckboxSettingsView
import com.cysadex.settings.frontend.SettingsView
import java.security.SecureRandom
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import max.AccountTypes
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.AudioOptionClickListener
import max.BrandingUtils
import max.CallStatsService
import max.DateTimeClickListener
import max.DateTimeUtils
import max.EditTextDialog
import max.MeetingController
import max.MeetingErrorType
import max.MeetingInfo
import max.MeetingInviteHelper
import max.MeetingSettingsClickListener
import max.NetworkRepository
import max.PpsDataStore
import max.ProgressDialogFragment
import max.RecurringClickListener
import max.ScheduleTopicClickListener
import max.SettingsClickListener
import max.ServiceBinderInterface
import max.TaggedLogger
import max.TimeZonePickerClickListener
import max.TimeZonePickerDialog
import max.ZoomMeetingInfo
import org.koin.android.ext.android.get

class ScheduleMeetingActivity : AppServiceBindingActivity(), EditTextDialog.EditTextDialogCallback, TimeZonePickerDialog.Callback, MeetingController.Callback {

    /**
     * Null means the meeting is new. It chooses the button label and whether onScheduleClicked
     * calls scheduleMeeting or updateMeeting, and it tells the share helper in onSuccess whether
     * the meeting is new.
     */
    var meetingId: String? = null
    var originalMeetingNumber: String? = null
    var meetingProcessor: MeetingController? = null
    var scheduleHelper: MeetingInviteHelper? = null
    lateinit var progressDialog: ProgressDialogFragment
    lateinit var toolbar: MaxToolbar
    @JvmField
    var passwordDialog: EditTextDialog? = null
    @JvmField
    var topicDialog: EditTextDialog? = null

    @JvmField
    var startTimeCalendar: Calendar? = null
    @JvmField
    var endTimeCalendar: Calendar? = null
    var scheduleButton: Button? = null
    var savedBundle: Bundle? = null

    @JvmField
    var audioOption: MeetingInfo.AudioOption? = null

    @JvmField
    var topicCell: SettingsView? = null
    var timeZoneCell: SettingsView? = null
    var startTimeCell: SettingsView? = null
    var endTimeCell: SettingsView? = null
    @JvmField
    var recurringCell: CheckboxSettingsView? = null

    var hostVideoCell: CheckboxSettingsView? = null
    var participantsVideoCell: CheckboxSettingsView? = null

    @JvmField
    var meetingPasswordRequiredCell: CheckboxSettingsView? = null
    @JvmField
    var meetingPasswordCell: SettingsView? = null

    var joinBeforeHostCell: CheckboxSettingsView? = null
    var waitingRoomCell: CheckboxSettingsView? = null

    @JvmField
    var audioOptionCell: SettingsView? = null

    var usePmidCell: CheckboxSettingsView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and keeps the screen, including the meeting password, off
        // non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_schedule_meeting)

        // Kept because the form is only filled once the service connects, which happens after
        // onCreate returns.
        savedBundle = savedInstanceState

        toolbar = findViewById(R.id.schedule_meeting_toolbar)
        progressDialog = ProgressDialogFragment()
        toolbar.setUpToolbar(this, R.string.schedule_meeting_activity_title, MaxToolbar.NavigationButton.CLOSE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // buildMeeting returns null if the service has not connected yet, and then nothing is
        // saved.
        val meeting = buildMeeting()
        if (meeting != null) {
            outState.putParcelable("meeting", meeting)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // The cast assumes the bound service hands out a ServiceBinderInterface. The controller
        // and the invite helper both depend on it.
        val binder = service as ServiceBinderInterface
        meetingProcessor = binder.meetingController
        scheduleHelper = MeetingInviteHelper(this, binder)

        val bundle = savedBundle
        // Without a saved or passed-in meeting, default to the next quarter hour for one hour
        val meeting: MeetingInfo = (if (bundle != null && bundle.containsKey("meeting"))
            bundle.getParcelable<MeetingInfo>("meeting")
        else if (intent != null && intent.hasExtra("meeting"))
            intent.getParcelableExtra<ZoomMeetingInfo>("meeting")!!
        else
            ZoomMeetingInfo(null, null, getString(R.string.schedule_meeting_topic_default, serviceApi!!.displayName, get<BrandingUtils>().meetingName), Calendar.getInstance().also { it.set(Calendar.MINUTE, it.get(Calendar.MINUTE) - (it.get(Calendar.MINUTE) % 15) + 15) }.also { it.set(Calendar.SECOND, 0) }.timeInMillis,
                    Calendar.getInstance().also { it.set(Calendar.HOUR_OF_DAY, it.get(Calendar.HOUR_OF_DAY) + 1) }.also { it.set(Calendar.MINUTE, it.get(Calendar.MINUTE) - (it.get(Calendar.MINUTE) % 15) + 15) }.also { it.set(Calendar.SECOND, 0) }.timeInMillis,
                    AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.JoinBeforeHost", true), AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.WaitingRoom", false), null, null, true, AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.HostVideoOff", true), AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.ParticipantVideoOff", true), TimeZone.getDefault().id, MeetingInfo.AudioOption.values()[AccountTypes.getInt("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.AudioOption", 2)], false, false))!!
        meetingId = meeting.id
        originalMeetingNumber = meeting.originalMeetingNumber

        scheduleButton = findViewById(R.id.schedule_button)
        // An existing id means the meeting is being edited, so the button reads as update instead
        // of schedule.
        scheduleButton!!.setText(if (meeting.id == null) R.string.schedule_meeting_button_schedule else R.string.schedule_meeting_button_update)

        topicCell = findViewById(R.id.topic_cell)
        topicCell!!.value = meeting.topic
        topicCell!!.setOnClickListener(ScheduleTopicClickListener(this))

        timeZoneCell = findViewById(R.id.time_zone_cell)
        timeZoneCell!!.value = meeting.timeZoneId
        timeZoneCell!!.setOnClickListener(TimeZonePickerClickListener(this))

        // The time zone is applied after the instant is set, so the wall-clock display changes but
        // the instant does not.
        startTimeCalendar = Calendar.getInstance().also { it.timeInMillis = meeting.startTime }.also { it.timeZone = TimeZone.getTimeZone(meeting.timeZoneId) }
        startTimeCell = findViewById(R.id.start_time_cell)
        startTimeCell!!.value = formatDateTime(startTimeCalendar)
        startTimeCell!!.setOnClickListener(DateTimeClickListener(this, startTimeCalendar))
        endTimeCalendar = Calendar.getInstance().also { it.timeInMillis = meeting.endTime }.also { it.timeZone = TimeZone.getTimeZone(meeting.timeZoneId) }
        endTimeCell = findViewById(R.id.end_time_cell)
        endTimeCell!!.value = formatDateTime(endTimeCalendar)
        endTimeCell!!.setOnClickListener(DateTimeClickListener(this, endTimeCalendar))
        // The date, time and zone cells are disabled whenever isRecorded() is true, and the same
        // flag sets the recurring checkbox.
        setDateTimeEnabled(!meeting.isRecorded())

        recurringCell = findViewById(R.id.recurring_cell)
        recurringCell!!.setChecked(meeting.isRecorded())
        recurringCell!!.setOnClickListener(RecurringClickListener(this))


        hostVideoCell = findViewById(R.id.host_video_cell)
        participantsVideoCell = findViewById(R.id.participants_video_cell)
        joinBeforeHostCell = findViewById(R.id.join_before_host_cell)
        waitingRoomCell = findViewById(R.id.waiting_room_cell)
        usePmidCell = findViewById(R.id.use_pmid_cell)

        // The video cells are checked when video is on, which is the opposite of the meeting's
        // VideoOff flags. buildMeeting inverts them back.
        hostVideoCell!!.setChecked(!meeting.isHostVideoOff())
        participantsVideoCell!!.setChecked(!meeting.isAttendeeVideoOff())
        joinBeforeHostCell!!.setChecked(meeting.isJoinBeforeHost())
        waitingRoomCell!!.setChecked(meeting.isRecurring())
        usePmidCell!!.setChecked(meeting.isUsingPersonalMeetingId())


        audioOptionCell = findViewById(R.id.audio_option)
        audioOption = meeting.getAudioOption()
        audioOptionCell!!.value = getString(audioOption!!.messageResId)
        audioOptionCell!!.setOnClickListener(AudioOptionClickListener(this))

        meetingPasswordCell = findViewById(R.id.meetingPassword)
        meetingPasswordRequiredCell = findViewById(R.id.meetingPasswordRequired)
        meetingPasswordRequiredCell!!.setOnClickListener(MeetingSettingsClickListener(0, this))
        meetingPasswordCell!!.setOnClickListener(MeetingSettingsClickListener(1, this))

        meetingPasswordRequiredCell!!.setChecked(meeting.hasPassword())
        // The password row is shown only while the required checkbox is ticked.
        meetingPasswordCell!!.visibility = if (meeting.hasPassword()) View.VISIBLE else View.GONE

        val existingPassword = meeting.password
        if (!existingPassword.isNullOrEmpty()) {
            logger.info("This is an existing scheduled meeting so show the existing password in the UI")
            setPassword(existingPassword)
            scheduleButton!!.isEnabled = true
        } else {
            logger.info("This is a new scheduled meeting so create a random 6 digit password as the default")
            // A new meeting always gets a generated code, padded with zeros to six digits, so 42
            // becomes "000042". It is only sent if the required box stays ticked.
            val newPassword = String.format(Locale.getDefault(), "%06d", SecureRandom().nextInt(999999))
            meetingPasswordCell!!.value = newPassword
            val ppsData = get<PpsDataStore>().getPpsData()
            // Without PPS data the password defaults to not required, as it does when that policy
            // is off.
            if (ppsData == null || !ppsData.requirePasswordByDefaultForScheduledMeetings) {
                logger.info("Password is not required by default so uncheck the required setting")
                meetingPasswordRequiredCell!!.setChecked(false)
                meetingPasswordCell!!.visibility = View.GONE

            }
            scheduleButton!!.isEnabled = true
        }
    }

    fun formatDateTime(calendar: Calendar?): String {
        // The date is formatted in the calendar's own zone, so the cells show the meeting's
        // wall-clock time and not the device's.
        return DateTimeUtils.format(this, calendar!!.timeZone, calendar.timeInMillis, false)
    }

    fun onScheduleClicked(view: View) {
        // Only non-recurring meetings are checked against the current time. Calendar.before
        // compares instants, so the two different time zones do not affect the result.
        if (!recurringCell!!.isChecked) {
            val startTime = startTimeCalendar!!.timeInMillis
            val time = startTimeCalendar!!.timeZone
            val then = Calendar.getInstance(time)
            then.timeInMillis = startTime
            val currentTime = Calendar.getInstance(TimeZone.getDefault())
            get<CallStatsService>()
            currentTime.timeInMillis = System.currentTimeMillis()
            if (then.before(currentTime)) {
                logger.logUser("Warn can't schedule non-recurring meeting in the past")
                MeetingErrorType.START_DATE_IN_THE_PAST.showError(this)
                return
            }
        }
        // The same error is shown when the controller is missing and when the network is offline.
        if (meetingProcessor != null && get<NetworkRepository>().isConnected()) {
            progressDialog.show(supportFragmentManager, "")
            // The button is disabled so the user cannot submit twice. onFailure enables it again,
            // and onSuccess finishes the activity.
            view.isEnabled = false

            // This is non-null here because the form has been filled. The cast below relies on
            // buildMeeting always building a ZoomMeetingInfo.
            val meeting = buildMeeting()!!

            meeting as ZoomMeetingInfo
            // The submitted choices are saved as the AMeetOptions defaults that onServiceConnected
            // uses for the next new meeting. The audio option is stored by ordinal and read back
            // as an index into values().
            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.HostVideoOff", meeting.hostVideoOff)
            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.ParticipantVideoOff", meeting.attendeeVideoOff)
            AccountTypes.putInt("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.AudioOption", meeting.getAudioOption()!!.ordinal)
            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.JoinBeforeHost", meeting.canJoinBeforeHost)
            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.WaitingRoom", meeting.enableWaitingRoom)

            // This checks the id carried by the built meeting, which comes from the meetingId
            // field.
            if (meeting.meetingId == null) {
                logger.logUser("Clicked Schedule Meeting")
                get<AnalyticsTracker>().sendEventWithParam("User Scheduled Meeting",
                    "Password required to join",
                    meetingPasswordRequiredCell!!.isChecked)

                meetingProcessor!!.scheduleMeeting(meeting, this)
            } else {
                logger.logUser("Clicked Update Meeting")
                get<AnalyticsTracker>().sendEventWithParam("User Edited Scheduled Meeting",
                    "Password required to join",
                    meetingPasswordRequiredCell!!.isChecked)

                meetingProcessor!!.updateMeeting(meeting, this)
            }
        } else {
            MeetingErrorType.MEETING_PROCESSOR_IS_NULL.showError(this)
        }
    }

    fun buildMeeting(): MeetingInfo? {
        // Returns null until onServiceConnected has set these cells and calendars. This lets
        // onSaveInstanceState run before the service binds.
        return if (topicCell != null && startTimeCalendar != null && endTimeCalendar != null && joinBeforeHostCell != null && waitingRoomCell != null && meetingPasswordCell != null && hostVideoCell != null && participantsVideoCell != null && usePmidCell != null) {

            // The password is sent only when required, so text left in a hidden password cell is
            // dropped.
            val password = if (meetingPasswordRequiredCell!!.isChecked) meetingPasswordCell!!.value else null
            // The meeting's time zone is taken from the start calendar, which onTimeZoneSelected
            // keeps in step with the end calendar.
            ZoomMeetingInfo(meetingId, originalMeetingNumber, topicCell!!.value, startTimeCalendar!!.timeInMillis, endTimeCalendar!!.timeInMillis, joinBeforeHostCell!!.isChecked, waitingRoomCell!!.isChecked, password, null, meetingPasswordRequiredCell!!.isChecked, !hostVideoCell!!.isChecked, !participantsVideoCell!!.isChecked, startTimeCalendar!!.timeZone.id, audioOption!!, recurringCell!!.isChecked, usePmidCell!!.isChecked)
        } else {
            null
        }
    }

    override fun onTimeZoneSelected(timeZone: TimeZone?) {
        timeZoneCell!!.value = timeZone!!.id
        // Both calendars are changed before the labels are redrawn, so the start and end cells
        // never show different zones.
        DateTimeUtils.applyTimeZone(startTimeCalendar!!, timeZone)
        DateTimeUtils.applyTimeZone(endTimeCalendar!!, timeZone)
        updateDateTimeViews()
    }

    fun setPassword(password: String?) {
        meetingPasswordCell!!.value = password
    }

    fun setDateTimeEnabled(enabled: Boolean) {
        // The first argument is always true. Only the second, enabled, argument changes with the
        // recurring state.
        startTimeCell!!.updateState(true, enabled)
        endTimeCell!!.updateState(true, enabled)
        timeZoneCell!!.updateState(true, enabled)
    }

    fun updateDateTimeViews() {
        startTimeCell!!.value = formatDateTime(startTimeCalendar)
        endTimeCell!!.value = formatDateTime(endTimeCalendar)
    }

    override fun onSuccess(meeting: MeetingInfo) {
        // The controller may answer after the user has closed the screen. The guard skips
        // dismissing dialogs and finishing an activity that is already finishing.
        if (!isFinishing) {
            logger.info("Success")
            progressDialog.dismiss()
            // meetingId == null is passed so the helper knows whether this was a new meeting or an
            // update.
            scheduleHelper!!.shareScheduledMeeting(meeting, meetingId == null)
            finish()
        } else {
            logger.info("Ignore onSuccess - Activity already finishing")
        }
    }

    override fun onFailure(error: MeetingErrorType) {
        if (!isFinishing) {
            logger.info("Failed to schedule/edit meeting: $error")
            progressDialog.dismiss()
            // The UI work is posted to the main thread because this callback is not assumed to
            // arrive there.
            runOnUiThread {
                // The error dialog depends on the resumed flag, but the button is enabled again in
                // either case so the user can retry.
                if (!resumed) {
                    error.showError(this)
                }
                scheduleButton!!.isEnabled = true
            }
        } else {
            logger.info("Ignore onFailure because Activity already finishing: $error")
        }
    }

    override fun onTextConfirmed(dialogInterface: DialogInterface?, text: String?) {
        // Both dialogs share this callback, so it tells them apart by comparing the
        // DialogInterface with each dialog's own dialog.
        if (passwordDialog != null && dialogInterface == passwordDialog!!.dialog) {
            meetingPasswordCell!!.value = text
        } else if (topicDialog != null && dialogInterface == topicDialog!!.dialog) {
            // A blank or whitespace-only topic, such as "   ", matches \s* and disables
            // scheduling. The text is still written to the cell.
            scheduleButton!!.isEnabled = !(text.isNullOrEmpty() || Pattern.matches("\\s*", text))
            topicCell!!.value = text
        }
    }

    companion object {
        @JvmField
        val logger = TaggedLogger(ScheduleMeetingActivity::class.java)
    }
}
