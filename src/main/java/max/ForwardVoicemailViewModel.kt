/*
 * Holds the state of the voicemail-forwarding screen as one immutable ForwardVoicemailState, kept
 * in `state` and mirrored into a LiveData for observers. Each change copies one sub-state through
 * an update helper, which replaces `state` and then publishes it, so both stay in step. Playback
 * of the original voicemail runs through VoicemailPlayer, and its progress callbacks feed back
 * into the same state. The speaker preference lives under a fixed key and is applied to the audio
 * manager when playback starts or the speaker is toggled while audio plays. forwardVoicemail sends
 * the chosen recipients and options to the repository.
 */
package max

import android.content.Context
import android.media.AudioManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class ForwardVoicemailViewModel(
    private val context: Context,
    private val voicemailId: Long,
    val forwardVoicemailRepository: ForwardVoicemailRepository,
    private val messageListInterface: MessageList,
    private val analyticsAgent: AnalyticsTracker,
    coroutineScope: CoroutineScope? = null
) : BaseViewModel() {

    private val scope: CoroutineScope = viewModelScope
    /**
     * resetCoverNote cancels this job, if set, and clears the recording flag.
     */
    var recordingJob: Job? = null
    private val speakerPlayerHelper = Toaster(context)

    var state: ForwardVoicemailState = ForwardVoicemailState(
        coverNote = ForwardVoicemailState.CoverNoteState(false, false, null, 0, 0f, false, 0, 0f, false),
        originalVm = run {
            // Runs during construction, so the voicemail must be loadable before the view model is
            // built.
            val voicemail = forwardVoicemailRepository.getVoicemail(voicemailId)
            ForwardVoicemailState.OriginalVmState(
                playbackInProgress = false,
                publicVoicemail = voicemail,
                voicemailContent = voicemail.file,
                currentPosition = 0f,
                false
            )
        },
        options = ForwardVoicemailState.OptionsState(false, false),
        speakerEnabled = isSpeakerEnabled(),
        false
    )

    /**
     * Seeded with the initial state so observers receive a value as soon as they subscribe.
     */
    private val mutableState: MutableLiveData<ForwardVoicemailState> = MutableLiveData(state)
    val state2: LiveData<ForwardVoicemailState> = mutableState

    private var selectedMessageIds: List<String> = emptyList()

    /** Numbers the voicemail goes to, as picked in the contacts bar. */
    private var recipientNumbers: List<String> = emptyList()

    @JvmField
    var player: VoicemailPlayer = VoicemailPlayer(state.originalVm.publicVoicemail)

    /**
     * The `!!` throws if the audio service is unavailable.
     */
    private fun getAudioManager(): AudioManager = context.getSystemService(AudioManager::class.java)!!

    /**
     * Shares its key with toggleSpeaker and reads false when nothing is stored.
     */
    private fun isSpeakerEnabled(): Boolean =
        AccountTypes.getBoolean("use speaker for messages", false)

    /**
     * Read once at construction; startRecordingTimerSuspended counts up towards it.
     */
    val recordingDurationSeconds: Int =
        forwardVoicemailRepository.cosInterface.getCosSettings().cos.maxVoicemailLengthSeconds

    fun resetPlayback() {
        getAudioManager().setSpeakerphoneOn(false)
        player.stop()
        updateOriginalVmState { state.originalVm.copy(playbackInProgress = false) }
    }

    /** Plays the original voicemail from its current position, or stops it while it plays. */
    fun onPlayButtonClick() {
        // The same button both starts and stops playback, depending on the current flag.
        if (state.originalVm.playbackInProgress) {
            resetPlayback()
        } else {
            // Routing is set before play so audio comes out where the stored preference says.
            getAudioManager().setSpeakerphoneOn(isSpeakerEnabled())
            updateOriginalVmState { state.originalVm.copy(playbackInProgress = true) }
            // Each player change copies its active flag and progress fraction, so the button falls
            // back to "not playing" when the player reports it is inactive.
            player.play(null) { changed ->
                updateOriginalVmState {
                    state.originalVm.copy(playbackInProgress = changed.isActive, currentPosition = changed.progressFraction())
                }
            }
        }
    }

    /** Sending is possible once at least one recipient is picked. */
    fun onRecipientsSelected(recipients: List<ImRecipient>) {
        // Recipients without a phone number are dropped, so picking only such recipients leaves
        // sending disabled.
        recipientNumbers = recipients.mapNotNull { it.phoneNumber }
        state = state.copy(sendEnabled = recipientNumbers.isNotEmpty())
        mutableState.value = state
    }

    /** Forwards the voicemail with the recorded cover note, if any, and the chosen options. */
    suspend fun forwardVoicemail() {
        // The cover-note flag is true only when a recording file exists.
        forwardVoicemailRepository.forwardVoicemailViaEas(
            ForwardVoicemailRequest(
                voicemailId, recipientNumbers, state.coverNote.recordingFile != null,
                state.options.isUrgent, state.options.isPrivate
            )
        )
    }

    fun resetCoverNote() {
        recordingJob?.cancel()
        updateCoverNoteState { state.coverNote.copy(isRecording = false) }
    }

    fun resetSpeakerState() {
        getAudioManager().setSpeakerphoneOn(false)
        updateCoverNoteState { state.coverNote.copy(isPlaying = false) }
    }

    fun toggleSpeaker() {
        // Flips the stored preference, not `state.speakerEnabled`.
        val newSpeakerState: Boolean = !isSpeakerEnabled()
        AccountTypes.putBoolean("use speaker for messages", newSpeakerState)

        // Routing changes at once only while something plays; otherwise the next onPlayButtonClick
        // applies it.
        if (player.mediaPlayer?.isPlaying == true || state.coverNote.isPlaybackInProgress
        ) {
            LOG.debug("Playback in progress, update speakerphone state now. New state - $newSpeakerState.")
            getAudioManager().setSpeakerphoneOn(newSpeakerState)
        }
        analyticsAgent.sendEventWithParam(
            "VM toggle speaker",
            "SpeakerStatus",
            if (newSpeakerState) "On" else "Off"
        )

        state = state.copy(speakerEnabled = newSpeakerState)
        mutableState.value = state
    }

    /**
     * The lambda runs before `state` is replaced, so it can copy from the current sub-state.
     * `state` is assigned before publishing, so observers reading it see the value delivered.
     * Setting LiveData.value must happen on the main thread.
     */
    fun updateCoverNoteState(newCoverNoteState: () -> ForwardVoicemailState.CoverNoteState) {
        state.coverNote.apply {
            state = state.copy(coverNote = newCoverNoteState.invoke())
            mutableState.value = state
        }
    }

    fun updateOptionsState(newOptionsState: () -> ForwardVoicemailState.OptionsState) {
        state.options.apply {
            state = state.copy(options = newOptionsState.invoke())
            mutableState.value = state
        }
    }

    fun updateOriginalVmState(newOriginalVmState: () -> ForwardVoicemailState.OriginalVmState) {
        state.originalVm.apply {
            state = state.copy(originalVm = newOriginalVmState.invoke())
            mutableState.value = state
        }
    }

    /**
     * With a duration of 3 it publishes 0 and 1 a second apart, then 2 and the complete flag. A
     * duration of 1 or less skips the loop and completes at once. Cancelling the job interrupts
     * delay, so the complete flag is never set.
     */
    suspend fun startRecordingTimerSuspended() {
        var progress = 0f
        while (progress < recordingDurationSeconds - 1) {
            updateCoverNoteState { state.coverNote.copy(recordProgress = progress) }
            progress += 1
            delay(1000)
        }
        updateCoverNoteState { state.coverNote.copy(recordProgress = progress) }
        updateCoverNoteState { state.coverNote.copy(isRecordingComplete = true) }
    }

    companion object {
        private val LOG = TaggedLogger(ForwardVoicemailViewModel::class.java)
    }
}
