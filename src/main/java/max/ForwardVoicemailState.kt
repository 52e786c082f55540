package max

import java.io.File

/**
 * What the forward-voicemail screen shows: the cover note being recorded or played, the original
 * voicemail's playback, the urgent/private options and the speaker. ForwardVoicemailViewModel
 * replaces it as a whole on every change.
 */
data class ForwardVoicemailState(
    val coverNote: CoverNoteState,
    val originalVm: OriginalVmState,
    val options: OptionsState,
    val speakerEnabled: Boolean,
    val sendEnabled: Boolean
) {
    /**
     * The cover note: recording (progress in whole seconds), the recorded file with its length
     * in seconds, and its playback (position as a fraction 0..1).
     */
    data class CoverNoteState(
        val isRecording: Boolean,
        val isPlaying: Boolean,
        val recordingFile: File?,
        val recordingDuration: Int,
        val recordProgress: Float,
        val isRecordingComplete: Boolean,
        val playbackDuration: Int,
        val playbackProgress: Float,
        val isPlaybackInProgress: Boolean
    )

    /** The voicemail being forwarded and its playback position as a fraction 0..1. */
    data class OriginalVmState(
        val playbackInProgress: Boolean,
        val publicVoicemail: Voicemail,
        val voicemailContent: File,
        val currentPosition: Float,
        val isSeeking: Boolean
    )

    data class OptionsState(
        val isUrgent: Boolean,
        val isPrivate: Boolean
    )
}
