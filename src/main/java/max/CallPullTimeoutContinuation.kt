/*
 * Suspends for 15 seconds and then treats the call pull as failed: it logs, reports a "Jump
 * timeout" event, shows the failure text, hides the progress bar and fades the activity out. If
 * the coroutine is cancelled during the delay, none of these steps run.
 */
package max

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.cysadex.calljump.frontend.CallPullActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun CallPullActivity.callPullTimeout() {
    delay(15000)
    CallPullActivity.LOG.debug("Call pull timed out - probably due to unreported server error")
    reporter.sendEvent("Jump timeout")

    // The view changes run on the main thread. The fade-out afterwards runs on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        // Inform the user that the call pull failed.
        findViewById<TextView>(R.id.description).setText(R.string.call_pull_failed_error)
        val progressBar: View = findViewById<ProgressBar>(R.id.callPullProgressBar)
        progressBar.visibility = View.GONE
    }

    fadeOutActivity()
}
