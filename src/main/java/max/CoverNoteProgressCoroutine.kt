package max

import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity
import kotlinx.coroutines.delay

// Pushes the cover note playback progress to the view model every 50 ms
suspend fun ForwardVoicemailAsVoicemailActivity.updateCoverNoteProgress() {
    // Runs until the calling coroutine is cancelled, and the delay is where cancellation takes
    // effect.
    while (true) {
        delay(50)

        val model = viewModel
        // Progress is position over duration, e.g. 1500 / 3000 = 0.5; with no player it reports 0.
        val progress = player?.let { it.currentPosition / it.duration.toFloat() } ?: 0.0f
        model.updateCoverNoteState { model.state.coverNote.copy(playbackProgress = progress) }
    }
}
