/*
 * Runs the screen that forwards one voicemail, picked by the "message id" extra, to chosen
 * recipients, with an optional cover note recorded on the microphone. onCreate wires the toolbar,
 * the recipient picker, the cover-note record and playback controls, the original-voicemail
 * controls and the urgent and private options to a ForwardVoicemailViewModel. It then observes
 * state2 and redraws every control from each emitted state. The same observer keeps the
 * MediaRecorder and MediaPlayer in step with that state. Recording writes to the repository's
 * inputFile and starts only after microphone permission is granted. Sending checks the network
 * first, and onDestroy deletes that file.
 */
package com.cysadex.vm.frontend

import androidx.appcompat.app.AlertDialog

import org.koin.core.parameter.parametersOf

import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.CoroutineScope

import org.koin.core.context.GlobalContext

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.settings.frontend.CheckboxSettingsView
import com.cysadex.util.tinted.TintedImageView
import max.AppServiceBindingActivity
import max.ContactActionListener
import max.ContactIntents
import max.AppPermission
import max.AvatarLoader
import max.ForwardVoicemailViewModel
import max.ForwardVoicemailState
import max.ImRecipient
import max.NetworkRepository
import max.PermissionCallback
import max.PermissionManager
import max.SeekBarChangeListener
import max.TaggedLogger
import max.TimeFormatter
import max.VoicemailSeekHandler
import max.updateCoverNoteProgress
import androidx.lifecycle.viewModelScope
import org.koin.core.component.KoinComponent
import kotlinx.coroutines.Job
import java.io.IOException
import java.util.HashMap

/**
 * Receives permission results through PermissionCallback and contact actions through
 * ContactActionListener, and hosts everything itself.
 */
class ForwardVoicemailAsVoicemailActivity : AppServiceBindingActivity(),
    PermissionCallback, ContactActionListener,
    KoinComponent {

    // Resolved lazily from the root scope of the dependency container
    private val contactHelper: ContactIntents by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // In SYNCHRONIZED mode the first read runs this lookup once under a lock, and every later
        // read returns the same instance.
        getKoin().get(ContactIntents::class, null, null) as ContactIntents
    }

    /**
     * The activity is passed in as both host and callback. Results reach it through
     * onRequestPermissionsResult and come back as onPermissionsResult.
     */
    private val permissionsHelper: PermissionManager =
        GlobalContext.get().get(PermissionManager::class, null) { parametersOf(this, this) } as PermissionManager

    /**
     * Coroutines launched here run on the main thread, so they can touch views directly.
     * playbackJob is the only one of them that is stored and cancelled.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Set in onCreate before any listener or observer reads it. Reading it earlier, for example
     * through getViewModel, throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ForwardVoicemailViewModel

    /**
     * Assigned only in onCreateOptionsMenu, which can run after the state observer's first
     * emission. That is why the observer checks isInitialized first.
     */
    private lateinit var sendButton: MenuItem

    /**
     * Plays the cover-note recording. It stays null until a recording file loads, is swapped by
     * the observer whenever the file changes, and is released in onDestroy.
     */
    var player: MediaPlayer? = null
    /**
     * Non-null only from a successful startCoverNoteRecording until stopCoverNoteRecording clears
     * it.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Holds the recording file's lastModified time as of its last load into player, or null before
     * any load. The observer compares against it to detect a new recording at the same path.
     */
    private var lastCoverNoteModified: Long? = null

    /**
     * Runs updateCoverNoteProgress while the cover note plays. pausePlayback and onDestroy cancel
     * it.
     */
    private var playbackJob: Job? = null

    /**
     * Kept so that a repeated isRecordingComplete state does not stack a second length dialog on
     * top of one already showing.
     */
    private var dialog: AlertDialog? = null

    /**
     * Maps each view id to the View found the first time it is looked up. findCachedView creates
     * it on first use.
     */
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        @JvmField
        val log = TaggedLogger(ForwardVoicemailAsVoicemailActivity::class.java)
        /**
         * Re-checks connectivity on every call. Offline, it shows a dialog whose Try again button
         * calls this same method again, so the user can retry until connected or press Cancel.
         */
        @JvmStatic
        fun sendForwardVoicemail(activity: ForwardVoicemailAsVoicemailActivity) {
            // The repository is looked up fresh on each call, including each retry.
            val repo = GlobalContext.get().get(NetworkRepository::class, null, null) as NetworkRepository
            if (repo.isConnected()) {
                // Runs the send task in this activity's coroutine scope. The screen closes once
                // the forward is done, as closing deletes the recorded cover note.
                activity.scope.launch {
                    activity.viewModel.forwardVoicemail()
                    activity.finish()
                }
            } else {
                log.info("No network connection so show the network error dialog")
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.forward_voicemail_no_network_dialog_title)
                builder.setMessage(R.string.forward_voicemail_no_network_dialog_message)
                // Each retry that is still offline shows a new dialog, because the check and the
                // dialog run again from the start.
                builder.setPositiveButton(R.string.try_again_button) { _, _ ->
                    sendForwardVoicemail(
                        activity
                    )
                }
                // Cancel adds no action beyond the dialog's own dismissal, so nothing is sent.
                builder.setNegativeButton(R.string.global_Cancel) { _, _ -> }
                builder.show()
            }
        }

        /**
         * Static accessor for callers outside the class. It has the same precondition as
         * viewModel: onCreate must already have run.
         */
        @JvmStatic
        fun getViewModel(activity: ForwardVoicemailAsVoicemailActivity): ForwardVoicemailViewModel {
            return activity.viewModel
        }
    }

    /**
     * Opens the contact matching the recipient's phone number.
     */
    override fun onViewContact(recipient: ImRecipient) {
        log.logUser("view contact pressed: $recipient")
        contactHelper.viewContactByNumber(this, recipient.phoneNumber)
    }

    /**
     * A denial is only logged. Recording begins only when every requested permission is granted,
     * and the user must press the record button again to retry.
     */
    override fun onPermissionsResult(allPermissionsGranted: Boolean) {
        log.logUser("${if (allPermissionsGranted) "Granted" else "Denied"} microphone permission")
        if (allPermissionsGranted) {
            startCoverNoteRecording()
        }
    }

    /**
     * The view model must be created first, because every listener and the observer set up below
     * read viewModel.state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward_voicemail_as_voicemail)

        // Defaults to -1 when the extra is missing. The value goes to the view model factory as
        // its only parameter.
        val messageId = intent.getLongExtra("message id", -1)
        viewModel = GlobalContext.get().get(ForwardVoicemailViewModel::class, null) {
            parametersOf(messageId)
        } as ForwardVoicemailViewModel

        (findCachedView(R.id.forwardVoicemailToolbar) as MaxToolbar).setUpToolbar(
            this, R.string.forward_voicemail_toolbar_title
        )

        // The cache hands back the same toolbar used just above, so this lookup does not search
        // the layout again.
        val toolbar = findCachedView(R.id.forwardVoicemailToolbar) as MaxToolbar
        toolbar.setNavigationOnClickListener { onBackPressed() }

        (supportFragmentManager.findFragmentById(
            R.id.voicemail_forward_contacts_picker
        ) as? ForwardVoicemailAsVoicemailSelectContactsBarFragment)?.callback =
            object : ForwardVoicemailAsVoicemailSelectContactsBarFragment.RecipientsCallback {
                // If the fragment is missing or of another type, the safe cast yields null and no
                // callback is attached, so selected recipients never reach the view model.
                override fun onRecipientsSelected(recipients: List<ImRecipient>) =
                    viewModel.onRecipientsSelected(recipients)
            }

        val coverNoteSpeakerIcon = findCachedView(R.id.coverNotePlaybackSpeakerButton) as TintedImageView
        // Sets the speaker icon from the view model's current speaker flag before any toggle.
        AvatarLoader.setSelected(coverNoteSpeakerIcon, viewModel.state.speakerEnabled)

        val coverNotePlaybackSeekbar = findCachedView(R.id.coverNotePlaybackSeekBar) as SeekBar
        // secondaryProgress is set to the maximum so the secondary track always shows full.
        coverNotePlaybackSeekbar.max = 1000000
        coverNotePlaybackSeekbar.secondaryProgress = 1000000
        coverNotePlaybackSeekbar.setOnSeekBarChangeListener(
            SeekBarChangeListener(
                { pausePlayback() },
                { position ->
                    log.logUser("Seeked cover note to $position")
                    // The position is used as a fraction of the clip. For example, 0.25 on a 20
                    // 000 ms clip seeks to 5 000 ms, and the same fraction is stored as
                    // playbackProgress.
                    player?.let { it.seekTo((position * it.duration).toInt()) }
                    viewModel.updateCoverNoteState { viewModel.state.coverNote.copy(playbackProgress = position) }
                }
            )
        )
        val coverNoteRecordingPlaybackProgressBar =
            findCachedView(R.id.coverNoteRecordingProgressBar) as ProgressBar
        coverNoteRecordingPlaybackProgressBar.max = 1000000
        coverNoteRecordingPlaybackProgressBar.secondaryProgress = 1000000

        (findCachedView(R.id.coverNoteRecordingStartStopButton) as ImageView).setOnClickListener {
            // While recording, this only resets the cover-note state. The observer then sees no
            // recording while recorder is non-null and calls stopCoverNoteRecording.
            if (viewModel.state.coverNote.isRecording) {
                viewModel.resetCoverNote()
            } else {
                // Recording does not start here. It starts in onPermissionsResult once the
                // microphone permission is granted.
                permissionsHelper.requestPermissionGroup(this, AppPermission.MICROPHONE)
            }
        }

        (findCachedView(R.id.coverNotePlaybackPlayPauseButton) as TintedImageView).setOnClickListener {
            val coverNotePlayer = player
            // With no player loaded, a press falls through to pausePlayback, which then only
            // resets the speaker and cancels any progress job.
            if (viewModel.state.coverNote.isPlaying || coverNotePlayer == null) {
                pausePlayback()
            } else {
                // Calls the view model's resetPlayback before the cover note starts, then marks
                // the note as playing so the observer shows the pause icon.
                viewModel.resetPlayback()
                viewModel.updateCoverNoteState { viewModel.state.coverNote.copy(isPlaying = true) }
                coverNotePlayer.start()
                // Stored so that pausePlayback, the completion listener and onDestroy can cancel
                // the progress updates.
                playbackJob = scope.launch { updateCoverNoteProgress() }
            }
        }

        (findCachedView(R.id.coverNotePlaybackSpeakerButton) as TintedImageView).setOnClickListener {
            // Both speaker buttons share one flag in the view model, so each handler redraws both
            // icons to keep them matching.
            viewModel.toggleSpeaker()
            AvatarLoader.setSelected(coverNoteSpeakerIcon, viewModel.state.speakerEnabled)
            AvatarLoader.setSelected(findCachedView(R.id.voicemailPlaybackSpeakerButton), viewModel.state.speakerEnabled)
        }

        val voicemailSpeakerIcon = findCachedView(R.id.voicemailPlaybackSpeakerButton) as TintedImageView
        AvatarLoader.setSelected(voicemailSpeakerIcon, viewModel.state.speakerEnabled)

        val playPauseButton = findCachedView(R.id.voicemailPlaybackPausePlayButton) as TintedImageView
        // Starts with the play description. The observer swaps it while the voicemail plays.
        playPauseButton.contentDescription =
            getString(R.string.voicemail_play_original_voicemail_contdesc)

        val seekbar = findCachedView(R.id.voicemailPlaybackSeekbar) as SeekBar
        seekbar.max = 1000000
        seekbar.secondaryProgress = 1000000
        // Starting a drag only logs. Position changes go to a VoicemailSeekHandler built with this
        // activity.
        seekbar.setOnSeekBarChangeListener(
            SeekBarChangeListener(
                { log.logUser("Started seeking original voicemail") },
                VoicemailSeekHandler(this)
            )
        )

        (findCachedView(R.id.voicemailPlaybackPausePlayButton) as TintedImageView).setOnClickListener {
            // The icon is not changed here. The observer redraws it from playbackInProgress.
            viewModel.onPlayButtonClick()
        }

        (findCachedView(R.id.voicemailPlaybackSpeakerButton) as TintedImageView).setOnClickListener {
            viewModel.toggleSpeaker()
            AvatarLoader.setSelected(voicemailSpeakerIcon, viewModel.state.speakerEnabled)
            AvatarLoader.setSelected(coverNoteSpeakerIcon, viewModel.state.speakerEnabled)
        }
        (findCachedView(R.id.voicemailUrgentCheckbox) as CheckboxSettingsView).setChecked(false)
        (findCachedView(R.id.voicemailPrivateCheckbox) as CheckboxSettingsView).setChecked(false)
        (findCachedView(R.id.voicemailUrgentCheckbox) as CheckboxSettingsView).setOnClickListener {
            viewModel.updateOptionsState { viewModel.state.options.copy(isUrgent = !viewModel.state.options.isUrgent) }
        }
        (findCachedView(R.id.voicemailPrivateCheckbox) as CheckboxSettingsView).setOnClickListener {
            viewModel.updateOptionsState { viewModel.state.options.copy(isPrivate = !viewModel.state.options.isPrivate) }
        }

        // Runs on each emission while this activity's lifecycle is active. It redraws the whole
        // screen from the state and starts or stops the recorder and player to match.
        viewModel.state2.observe(this) { observed: ForwardVoicemailState ->
            val state = observed
            // Update cover note controls
            val recordingState = state.coverNote
            // This is how a reset from the record button stops the recorder: the state changes
            // first, and the hardware follows here.
            if (!recordingState.isRecording && recorder != null) stopCoverNoteRecording()
            // Pauses the player when the state no longer marks it as playing but the player still
            // is.
            if (!recordingState.isPlaying && player != null && player!!.isPlaying) pausePlayback()
            // Playback controls show once a recording is made and no new one is running.
            val playbackVisible = recordingState.recordingFile != null && !recordingState.isRecording
            val coverNotePlaybackVisibility = if (playbackVisible) View.VISIBLE else View.GONE
            // Exactly one of the two is visible: the playback controls, or the recording progress
            // bar.
            val coverNoteRecordingVisibility = if (!playbackVisible) View.VISIBLE else View.GONE
            (findCachedView(R.id.coverNotePlaybackSeekBar) as SeekBar).visibility = coverNotePlaybackVisibility
            (findCachedView(R.id.coverNotePlaybackPlayPauseButton) as TintedImageView).visibility =
                coverNotePlaybackVisibility
            (findCachedView(R.id.coverNotePlaybackSpeakerButton) as TintedImageView).visibility =
                coverNotePlaybackVisibility
            (findCachedView(R.id.coverNoteRecordingProgressBar) as ProgressBar).visibility = coverNoteRecordingVisibility
            // Three cases pick the record button: a stop button while recording, "start new" when
            // a recording file exists, and plain "start" otherwise.
            val canStartNew = recordingState.recordingFile != null
            val (startStopButtonSrc, startStopButtonDesc) = if (recordingState.isRecording) {
                Pair(
                    R.drawable.recording_stop_button,
                    R.string.voicemail_stop_recording_contdesc
                )
            } else if (canStartNew) {
                Pair(
                    R.drawable.recording_start_button,
                    R.string.voicemail_start_new_recording_contdesc
                )
            } else {
                Pair(
                    R.drawable.recording_start_button,
                    R.string.voicemail_start_recording_contdesc
                )
            }
            (findCachedView(R.id.coverNoteRecordingStartStopButton) as ImageView).setImageResource(startStopButtonSrc)
            (findCachedView(R.id.coverNoteRecordingStartStopButton) as ImageView).contentDescription =
                getString(startStopButtonDesc)
            // The pause icon also appears when no recording file exists. In that case the whole
            // play/pause button is hidden by the visibility set above.
            val (playPauseButtonSrc, playPauseButtonDesc) = if (!canStartNew || recordingState.isPlaying) {
                Pair(
                    R.drawable.pause_button,
                    R.string.voicemail_pause_playback_recording_contdesc
                )
            } else {
                Pair(R.drawable.play_button, R.string.voicemail_begin_playback_recording_contdesc)
            }
            (findCachedView(R.id.coverNotePlaybackPlayPauseButton) as TintedImageView).setImageResource(playPauseButtonSrc)
            (findCachedView(R.id.coverNotePlaybackPlayPauseButton) as TintedImageView).contentDescription =
                getString(playPauseButtonDesc)
            (findCachedView(R.id.coverNoteRecordingOrPlaybackProgressTimeText) as TextView).text =
                TimeFormatter(this).formatDuration(
                    if (recordingState.isRecording) {
                        // While recording, the label shows the seconds recorded so far.
                        recordingState.recordProgress.toInt()
                    } else {
                        // When not recording, the label shows the full length at progress 0.
                        // Otherwise it shows the elapsed time, for example 0.5 × 30 s = 15 s.
                        if (recordingState.playbackProgress == 0f) recordingState.playbackDuration
                        else (recordingState.playbackProgress * recordingState.playbackDuration).toInt()
                    }
                )
            // Bars run from 0 to 1 000 000, so a fraction f sets progress f * 1 000 000.
            (findCachedView(R.id.coverNoteRecordingProgressBar) as ProgressBar).progress =
                (recordingState.recordProgress / viewModel.recordingDurationSeconds * 1000000).toInt()
            (findCachedView(R.id.coverNotePlaybackSeekBar) as SeekBar).progress =
                (recordingState.playbackProgress * 1000000).toInt()

            // inputFile is always the same path, so its modification time is the only sign that a
            // new recording replaced the old one.
            val recordingFile = recordingState.recordingFile

            if (recordingFile != null) {
                val lastModified = recordingFile.lastModified()
                // The player is rebuilt only when the modification time differs from the one last
                // loaded, so ordinary state emissions reuse the existing player.
                if (lastCoverNoteModified == null || lastModified != lastCoverNoteModified) {
                    log.info("Load new cover note recording into media player")
                    val newPlayer = MediaPlayer()
                    // The new player is prepared before the old one is released. If preparing
                    // fails, the previous player stays in use.
                    try {
                        newPlayer.setDataSource(recordingFile.path)
                        // At the end of the clip, playback pauses and progress returns to 0, so
                        // the next press plays from the start.
                        newPlayer.setOnCompletionListener {
                            pausePlayback()
                            viewModel.updateCoverNoteState { viewModel.state.coverNote.copy(playbackProgress = 0f) }
                        }
                        newPlayer.prepare()
                        player?.release()
                        player = newPlayer
                        lastCoverNoteModified = recordingFile.lastModified()
                        // The duration is stored in whole seconds, for example 12 500 ms becomes
                        // 12.
                        viewModel.updateCoverNoteState { viewModel.state.coverNote.copy(playbackDuration = newPlayer.duration / 1000) }
                        viewModel.updateCoverNoteState { viewModel.state.coverNote.copy(playbackProgress = 0f) }
                    } catch (e: IOException) {
                        log.error("Failed to prepare MediaPlayer for cover note playback")
                        newPlayer.release()
                    }
                }
            }
            // Stops the recorder once the state reports the recording limit was reached, and tells
            // the user with a dialog that cannot be cancelled.
            if (recordingState.isRecordingComplete) {
                stopCoverNoteRecording()
                if (dialog == null || !dialog!!.isShowing) {
                    val alertDialog = AlertDialog.Builder(this)
                    val message = getString(
                        R.string.voicemail_forward_recording_length_exceeded_dialog_body,
                        viewModel.recordingDurationSeconds.toString()
                    )
                    alertDialog.setTitle(R.string.voicemail_forward_recording_length_dialog_title)
                    // Message and non-cancelable flag go straight into the builder's alert parameters
                    alertDialog.setMessage(message)
                    alertDialog.setCancelable(false)
                    alertDialog.setPositiveButton(R.string.global_OK) { _, _ -> }
                    dialog = alertDialog.show()
                }
                // The flag is cleared so later emissions do not stop the recorder or show the
                // dialog again.
                viewModel.updateCoverNoteState { viewModel.state.coverNote.copy(isRecordingComplete = false) }
            }

            // Update voicemail controls
            val playbackState = state.originalVm
            // Elapsed and total times come from the view model's player in milliseconds and are
            // divided down to seconds. Any negative duration is shown as 0.
            val elapsedTime = viewModel.player.currentPositionMs() / 1000
            val totalTime = (viewModel.player.source.durationMs / 1000).toInt().coerceAtLeast(0)
            (findCachedView(R.id.voicemailPlaybackProgressCounter) as TextView).text =
                TimeFormatter(this).formatDuration(if (playbackState.currentPosition == 0f) totalTime else elapsedTime)
            (findCachedView(R.id.voicemailPlaybackSeekbar) as SeekBar).progress =
                (playbackState.currentPosition * 1000000).toInt()
            val (playPauseSrc, playPauseDesc) = if (!playbackState.playbackInProgress) {
                Pair(
                    R.drawable.play_button,
                    R.string.voicemail_play_original_voicemail_contdesc
                )
            } else {
                Pair(
                    R.drawable.pause_button,
                    R.string.voicemail_pause_original_voicemail_contdesc
                )
            }
            (findCachedView(R.id.voicemailPlaybackPausePlayButton) as TintedImageView).setImageResource(playPauseSrc)
            (findCachedView(R.id.voicemailPlaybackPausePlayButton) as TintedImageView).contentDescription =
                getString(playPauseDesc)

            val options = state.options
            (findCachedView(R.id.voicemailUrgentCheckbox) as CheckboxSettingsView).setChecked(options.isUrgent)
            (findCachedView(R.id.voicemailPrivateCheckbox) as CheckboxSettingsView).setChecked(options.isPrivate)

            // Skipped until the options menu exists. onCreateOptionsMenu then sets the same flag
            // from the current state.
            if (::sendButton.isInitialized) {
                sendButton.isEnabled = state.sendEnabled
            }
        }
    }

    /**
     * The send item is looked up on the toolbar's menu, and its enabled state starts from the
     * current state. After that, the observer keeps it updated.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.voicemail_forward_menu, menu)
        sendButton = (findCachedView(R.id.forwardVoicemailToolbar) as MaxToolbar)
            .menu.findItem(R.id.forwardVoicemailSendButton)
        sendButton.setOnMenuItemClickListener {
            log.logUser("Clicked send button")
            // Goes through the static sender, so the network check and retry dialog apply to this
            // button too.
            sendForwardVoicemail(this)
            true
        }
        sendButton.isEnabled = viewModel.state.sendEnabled
        return true
    }

    /**
     * The progress job is cancelled before the player is released below, so no update runs against
     * a released player. The cover-note file is deleted whether or not it was sent.
     */
    override fun onDestroy() {
        playbackJob?.cancel()
        viewModel.resetPlayback()
        viewModel.resetSpeakerState()
        viewModel.forwardVoicemailRepository.forwardVoicemailFileRepository.inputFile.delete()
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permissions helper takes no arguments here. It reports back through
        // onPermissionsResult.
        permissionsHelper.onPermissionResult()
    }

    override fun onCallNumber(number: String) {
        // Passes the number to contactHelper.createContact, with -1 and null for the remaining
        // arguments.
        contactHelper.createContact(this, number, -1, null)
    }

    /**
     * Returns the view model's whole current state, not just its cover-note part.
     */
    fun getCoverNoteState(): ForwardVoicemailState = viewModel.state

    /**
     * Configures a microphone recording in 3GPP format with AMR-NB encoding into inputFile.
     * MediaRecorder requires the source and output format to be set before the encoder and
     * prepare, which is why the steps run in this order.
     */
    fun startCoverNoteRecording() {
        val newRecorder = MediaRecorder()
        newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        newRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        newRecorder.setOutputFile(viewModel.forwardVoicemailRepository.forwardVoicemailFileRepository.inputFile.path)
        newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        try {
            newRecorder.prepare()
            newRecorder.start()
            // recorder is stored only after start succeeds. On failure it stays null and the state
            // still reads as not recording.
            recorder = newRecorder
            viewModel.resetPlayback()
            viewModel.resetSpeakerState()
            // The timer runs in the view model's scope, and its job is stored on the view model
            // rather than in this activity.
            viewModel.recordingJob =
                viewModel.viewModelScope.launch { viewModel.startRecordingTimerSuspended() }
            // Progress restarts at 0 and any earlier completion flag is cleared, so a new
            // recording gets its full time limit.
            viewModel.updateCoverNoteState {
                viewModel.state.coverNote.copy(isRecording = true, isRecordingComplete = false, recordProgress = 0f)
            }
        } catch (e: IOException) {
            log.error("Failed to prepare voicemail recorder")
            newRecorder.release()
        }
    }

    /**
     * Resets the speaker and cancels progress updates. With no player loaded, the player is left
     * untouched.
     */
    fun pausePlayback() {
        viewModel.resetSpeakerState()
        player?.pause()
        playbackJob?.let { it.cancel() }
    }

    /**
     * Stops and releases the recorder, then points recordingFile at inputFile. The observer then
     * shows the playback controls and loads the file into a new player.
     */
    fun stopCoverNoteRecording() {
        viewModel.resetCoverNote()
        if (recorder != null) {
            recorder!!.stop()
            recorder!!.release()
        }
        // recorder is cleared before the state update below. The observer, which calls this method
        // whenever recorder is non-null, therefore does not call it again.
        recorder = null
        val tempFile = viewModel.forwardVoicemailRepository.forwardVoicemailFileRepository.inputFile
        viewModel.updateCoverNoteState { viewModel.state.coverNote.copy(isRecording = false, recordingFile = tempFile) }
    }

    /**
     * Looks each id up with findViewById once and serves it from viewCache afterwards, for as long
     * as this activity lives.
     */
    fun findCachedView(i: Int): View? {

        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        return viewCache!![i] ?: findViewById<View>(i).also {
            viewCache!![i] = it
        }
    }
}
