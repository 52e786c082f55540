package max

import kotlin.Unit

import com.cysadex.settings.frontend.ReportAProblemActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Runs the block and cancels it if it has not completed within the timeout
suspend fun CoroutineScope.withCancellationTimeout(
    activity: ReportAProblemActivity,
    block: suspend () -> Unit) {

    val outcome = launch {
        block()
    }

    // Always waits the full 60 seconds, even when the block finishes sooner.
    delay(60000L)

    // Only a block still running after 60 seconds is cancelled and reported as timed out.
    if (outcome.isCompleted == false) {
        outcome.cancel()
        ReportAProblemActivity.logger.info("Upload timed out")
        activity.errorReason = ReportAProblemActivity.ErrorReason.TIMED_OUT
        activity.showUploadFailure(true)
    }
}
