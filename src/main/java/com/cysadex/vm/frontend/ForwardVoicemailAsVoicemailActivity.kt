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
import max.ContactsBarListener
import max.CoverNotePlaybackCompletionListener
import max.CoverNoteSeekStartHandler
import max.CoverNoteSeekStopHandler
import max.ForwardVoicemailViewModel
import max.ForwardVoicemailViewState
import max.ImRecipient
import max.NetworkRepository
import max.PermissionCallback
import max.PermissionManager
import max.RecordingDialogListener
import max.RecordingDurationUpdate
import max.RecordingPlaybackUpdate
import max.RecordingStartUpdate
import max.RecordingStopUpdate
import max.RecordingTimerTask
import max.SeekBarChangeListener
import max.SendForwardedVoicemailTask
import max.SendMenuClickListener
import max.TaggedLogger
import max.TimeFormatter
import max.VoicemailSeekHandler
import max.VoicemailSeekStartHandler
import max.bindMenuItemState
import max.bindSpeakerState
import org.koin.core.component.KoinComponent
import kotlinx.coroutines.Job
import max.setProgressValue
import java.io.IOException
import java.util.HashMap

class ForwardVoicemailAsVoicemailActivity : AppServiceBindingActivity(),
    PermissionCallback, ContactActionListener,
    KoinComponent {

    // Resolved lazily from the root scope of the dependency container
    private val contactHelper: ContactIntents by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(ContactIntents::class, null, null) as ContactIntents
    }

    /**
     * The activity is passed in as both host and callback. Results reach it through
     * onRequestPermissionsResult and come back as onMicrophonePermissionResult.
     */
    private val permissionsHelper: PermissionManager =
        GlobalContext.get().get(PermissionManager::class, null) { parametersOf(this, this) } as PermissionManager

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    lateinit var viewModel: ForwardVoicemailViewModel

    private lateinit var sendButton: MenuItem

    var player: MediaPlayer? = null
    private var recorder: MediaRecorder? = null
    private var lastCoverNoteModified: Long? = null

    private var playbackJob: Job? = null

    private var dialog: AlertDialog? = null

    private var viewCache: HashMap<Int, View>? = null

    companion object {
        private val log = TaggedLogger(ForwardVoicemailAsVoicemailActivity::class.java)
        /**
         * Sends only when a network connection is present. Otherwise it shows a dialog whose retry
         * button calls this method again, which checks connectivity again. Cancel just dismisses
         * the dialog.
         */
        fun sendForwardVoicemail(activity: ForwardVoicemailAsVoicemailActivity) {
            val repo = GlobalContext.get().get(NetworkRepository::class, null, null) as NetworkRepository
            if (repo.isConnected()) {
                // Runs the send task in this activity's coroutine scope.
                activity.scope.launch(block = SendForwardedVoicemailTask(activity, null))
            } else {
                log.info("No network connection so show the network error dialog")
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.forward_voicemail_no_network_dialog_title)
                builder.setMessage(R.string.forward_voicemail_no_network_dialog_message)
                builder.setPositiveButton(R.string.try_again_button) { _, _ ->
                    sendForwardVoicemail(
                        activity
                    )
                }
                builder.setNegativeButton(R.string.global_Cancel) { _, _ -> }
                builder.show()
            }
        }

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate has assigned the
         * view model.
         */
        fun getViewModel(activity: ForwardVoicemailAsVoicemailActivity): ForwardVoicemailViewModel {
            return activity.viewModel
        }
    }

    override fun onViewContact(recipient: ImRecipient) {
        log.logUser("view contact pressed: $recipient")
        contactHelper.viewContact(this, recipient.phoneNumber)
    }

    /**
     * Recording starts only after the microphone grant. A denial is only logged.
     */
    override fun onMicrophonePermissionResult(allPermissionsGranted: Boolean) {
        log.logUser("${if (allPermissionsGranted) "Granted" else "Denied"} microphone permission")
        if (allPermissionsGranted) {
            startCoverNoteRecording()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward_voicemail_as_voicemail)

        // -1 stands in for a missing message id.
        val messageId = intent.getLongExtra("message id", -1)
        viewModel = GlobalContext.get().get(ForwardVoicemailViewModel::class, null) {
            parametersOf(messageId)
        } as ForwardVoicemailViewModel

        (findCachedView(R.id.forwardVoicemailToolbar) as MaxToolbar).setUpToolbarForActivity(
            this, R.string.forward_voicemail_toolbar_title
        )

        val toolbar = findCachedView(R.id.forwardVoicemailToolbar) as MaxToolbar
        toolbar.setNavigationOnClickListener { onBackPressed() }

        (supportFragmentManager.findFragmentById(
            R.id.voicemail_forward_contacts_picker
        ) as? ForwardVoicemailAsVoicemailSelectContactsBarFragment)?.setListener(ContactsBarListener(this))

        val coverNoteSpeakerIcon = findCachedView(R.id.coverNotePlaybackSpeakerButton) as TintedImageView
        // The cover note and voicemail speaker icons both bind to the same speaker state.
        bindSpeakerState(coverNoteSpeakerIcon, viewModel.state.speaker)

        val coverNotePlaybackSeekbar = findCachedView(R.id.coverNotePlaybackSeekBar) as SeekBar
        // Progress runs from 0 to 1 000 000 for fine seek resolution. Filling the secondary
        // progress to the end draws the whole track as available.
        coverNotePlaybackSeekbar.max = 1000000
        coverNotePlaybackSeekbar.secondaryProgress = 1000000
        coverNotePlaybackSeekbar.setOnSeekBarChangeListener(
            SeekBarChangeListener(
                CoverNoteSeekStartHandler(this),
                CoverNoteSeekStopHandler(this)
            )
        )
        val coverNoteRecordingPlaybackProgressBar =
            findCachedView(R.id.coverNoteRecordingProgressBar) as ProgressBar
        coverNoteRecordingPlaybackProgressBar.max = 1000000
        coverNoteRecordingPlaybackProgressBar.secondaryProgress = 1000000

        (findCachedView(R.id.coverNoteRecordingStartStopButton) as ImageView).setOnClickListener {
            viewModel.onCoverNoteStartStopClick()
        }

        (findCachedView(R.id.coverNotePlaybackPlayPauseButton) as TintedImageView).setOnClickListener {
            viewModel.onCoverNotePlayPauseClick()
        }

        (findCachedView(R.id.coverNotePlaybackSpeakerButton) as TintedImageView).setOnClickListener {
            viewModel.onCoverNoteSpeakerClick()
        }

        val voicemailSpeakerIcon = findCachedView(R.id.voicemailPlaybackSpeakerButton) as TintedImageView
        bindSpeakerState(voicemailSpeakerIcon, viewModel.state.speaker)

        val playPauseButton = findCachedView(R.id.voicemailPlaybackPausePlayButton) as TintedImageView
        playPauseButton.contentDescription =
            getString(R.string.voicemail_play_original_voicemail_contdesc)

        val seekbar = findCachedView(R.id.voicemailPlaybackSeekbar) as SeekBar
        seekbar.max = 1000000
        seekbar.secondaryProgress = 1000000
        seekbar.setOnSeekBarChangeListener(
            SeekBarChangeListener(
                VoicemailSeekStartHandler(this),
                VoicemailSeekHandler(this)
            )
        )

        (findCachedView(R.id.voicemailPlaybackPausePlayButton) as TintedImageView).setOnClickListener {
            viewModel.onPlayButtonClick(this)
        }

        (findCachedView(R.id.voicemailPlaybackSpeakerButton) as TintedImageView).setOnClickListener {
            viewModel.onSpeakerButtonClick()
        }
        (findCachedView(R.id.voicemailUrgentCheckbox) as CheckboxSettingsView).setChecked(false)
        (findCachedView(R.id.voicemailPrivateCheckbox) as CheckboxSettingsView).setChecked(false)
        (findCachedView(R.id.voicemailUrgentCheckbox) as CheckboxSettingsView).setOnClickListener {
            viewModel.updateUrgent(findCachedView(R.id.voicemailUrgentCheckbox) as CheckboxSettingsView)
        }
        (findCachedView(R.id.voicemailPrivateCheckbox) as CheckboxSettingsView).setOnClickListener {
            viewModel.updatePrivate(findCachedView(R.id.voicemailPrivateCheckbox) as CheckboxSettingsView)
        }

        // Runs on every state emission and redraws the cover note controls, voicemail controls,
        // options and send button from that state.
        viewModel.state2.observe(this) { observed ->
            val state = observed as ForwardVoicemailViewState
            // Update cover note controls
            val recordingState = state.recording
            // Keeps the recorder in step with state: once state says recording has ended but a
            // recorder is still held, it is stopped and released here.
            if (!recordingState.isRecordingActive && recorder != null) stopCoverNoteRecording()
            // Pauses the player when state no longer wants playback, so the audio follows the view
            // model.
            if (!recordingState.isPlayingRecording && player != null && player!!.isPlaying) pausePlayback()
            val coverNotePlaybackVisibility = if (recordingState.visible) View.VISIBLE else View.GONE
            val coverNoteRecordingVisibility = if (!recordingState.visible) View.VISIBLE else View.GONE
            (findCachedView(R.id.coverNotePlaybackSeekBar) as SeekBar).visibility = coverNotePlaybackVisibility
            (findCachedView(R.id.coverNotePlaybackPlayPauseButton) as TintedImageView).visibility =
                coverNotePlaybackVisibility
            (findCachedView(R.id.coverNotePlaybackSpeakerButton) as TintedImageView).visibility =
                coverNotePlaybackVisibility
            (findCachedView(R.id.coverNoteRecordingProgressBar) as ProgressBar).visibility = coverNoteRecordingVisibility
            // Stop icon while recording. Otherwise the start icon is shown, and its description
            // depends on whether a new recording can be started.
            val (startStopButtonSrc, startStopButtonDesc) = if (recordingState.isRecordingActive) {
                Pair(
                    R.drawable.recording_stop_button,
                    R.string.voicemail_stop_recording_contdesc
                )
            } else if (recordingState.canStartNew) {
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
            val (playPauseButtonSrc, playPauseButtonDesc) = if (!recordingState.canStartNew || recordingState.isPlayingRecording) {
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
                    if (recordingState.isRecordingActive) {
                        recordingState.recordingElapsed
                    } else {
                        if (recordingState.playbackFraction == 0f) recordingState.playbackTime else recordingState.elapsedTime
                    }
                )
            (findCachedView(R.id.coverNoteRecordingProgressBar) as ProgressBar).setProgressValue(recordingState.progress)
            // A null seek progress leaves the bar where the user put it.
            if (recordingState.seekProgress != null) {
                (findCachedView(R.id.coverNotePlaybackSeekBar) as SeekBar).setProgressValue(recordingState.seekProgress!!.toFloat())
            }

            val recordingFile = recordingState.recordingFile

            if (recordingFile != null) {
                val lastModified = recordingFile.lastModified()
                // The player is rebuilt only when the file's modification time differs from the
                // last one loaded. Repeated emissions for the same recording reuse the existing
                // player, and a new recording forces a reload.
                if (lastCoverNoteModified == null || lastModified != lastCoverNoteModified) {
                    log.info("Load new cover note recording into media player")
                    val newPlayer = MediaPlayer()
                    try {
                        newPlayer.setDataSource(recordingFile.path)
                        newPlayer.setOnCompletionListener(
                            CoverNotePlaybackCompletionListener(
                                this,
                                recordingFile
                            )
                        )
                        newPlayer.prepare()
                        // Set only after prepare() succeeds. On IOException it keeps its old
                        // value, so a later emission tries to load the same file again.
                        lastCoverNoteModified = recordingFile.lastModified()
                        // MediaPlayer reports milliseconds, and integer division gives whole
                        // seconds: 12 500 ms becomes 12.
                        viewModel.updateCoverNoteState(RecordingDurationUpdate(viewModel, newPlayer.duration / 1000))
                        // A freshly loaded recording starts with its playback position at the
                        // beginning.
                        viewModel.updateCoverNoteState(RecordingPlaybackUpdate(viewModel, 0f))
                    } catch (e: IOException) {
                        log.error("Failed to prepare MediaPlayer for cover note playback")
                    }
                    player = newPlayer
                }
            }
            // Reaching the length limit stops recording first, then tells the user. The flag is
            // cleared at the end of this block so later emissions do not act on it again.
            if (recordingState.showLengthDialog) {
                stopCoverNoteRecording()
                // Stops dialogs from stacking while one is already on screen.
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
                // Clears the flag that triggered this dialog.
                viewModel.updateCoverNoteState(RecordingDialogListener(viewModel, false))
            }

            // Update voicemail controls
            val playbackState = state.playback
            (findCachedView(R.id.voicemailPlaybackProgressCounter) as TextView).text =
                TimeFormatter(this).formatDuration(if (playbackState.position == 0f) playbackState.elapsedTime else playbackState.totalTime)
            if (playbackState.seekProgress != null) {
                (findCachedView(R.id.voicemailPlaybackSeekbar) as SeekBar).setProgressValue(playbackState.seekProgress!!.toFloat())
            }
            val (playPauseSrc, playPauseDesc) = if (!playbackState.isPlaying) {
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
            (findCachedView(R.id.voicemailUrgentCheckbox) as CheckboxSettingsView).setChecked(options.urgent)
            (findCachedView(R.id.voicemailPrivateCheckbox) as CheckboxSettingsView).setChecked(options.privateFlag)

            // The observer can fire before onCreateOptionsMenu has inflated the menu. In that case
            // the button is bound from current state when it is created.
            if (::sendButton.isInitialized) {
                sendButton.bindMenuItemState(state.sendEnabled, this)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.voicemail_forward_menu, menu)
        sendButton = (findCachedView(R.id.forwardVoicemailToolbar) as MaxToolbar)
            .menu.findItem(R.id.forwardVoicemailSendButton)
        sendButton.setOnMenuItemClickListener(SendMenuClickListener(this))
        // The menu is created after the first state may already exist, so it binds current state
        // straight away instead of waiting for the next emission.
        sendButton.bindMenuItemState(viewModel.state.sendEnabled, this)
        return true
    }

    override fun onDestroy() {
        viewModel.resetPlayback()
        viewModel.resetSpeakerState()
        // The recorded cover note is deleted when the screen is destroyed, so it never outlives
        // the screen.
        viewModel.forwardVoicemailRepository.getRecordedCoverNote().delete()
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
        permissionsHelper.onPermissionResult()
    }

    override fun onCallNumber(number: String) {
        contactHelper.createContact(this, number, -1, null)
    }

    fun getCoverNoteState(): ForwardVoicemailViewState = viewModel.state

    /**
     * MediaRecorder requires this call order: audio source, then output format, then output file
     * and encoder, then prepare() and start(). Reordering them throws IllegalStateException.
     */
    fun startCoverNoteRecording() {
        val newRecorder = MediaRecorder()
        newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        newRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        newRecorder.setOutputFile(viewModel.forwardVoicemailRepository.getRecordedCoverNote().path)
        newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        try {
            newRecorder.prepare()
            newRecorder.start()
            // Recording resets voicemail playback and the speaker, so recording and playback never
            // run at the same time.
            viewModel.resetPlayback()
            viewModel.resetSpeakerState()
            viewModel.recordingJob =
                viewModel.coroutineScope.launch(block = RecordingTimerTask(viewModel, null))
            viewModel.updateCoverNoteState(RecordingStartUpdate(viewModel))
        } catch (e: IOException) {
            log.error("Failed to prepare voicemail recorder")
        }
        recorder = newRecorder
    }

    /**
     * Resets the speaker, pauses audio and cancels the job driving playback progress.
     */
    fun pausePlayback() {
        viewModel.resetSpeakerState()
        player?.pause()
        playbackJob?.let { it.cancel() }
    }

    /**
     * Handles being called with no active recorder, because both the state observer and the
     * length-limit path call it. It always posts a stop update that carries the recorded file.
     */
    fun stopCoverNoteRecording() {
        viewModel.resetCoverNote()
        if (recorder != null) {
            recorder!!.stop()
            recorder!!.release()
        }
        recorder = null
        val tempFile = viewModel.forwardVoicemailRepository.getRecordedCoverNote()
        viewModel.updateCoverNoteState(RecordingStopUpdate(viewModel, tempFile))
    }

    /**
     * Each id is looked up with findViewById once, and later calls are answered from the map. The
     * map is created on first use.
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
