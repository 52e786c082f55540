package max

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

/**
 * Progress dialog shown while a file downloads for an activity. Cancelling it (back key or
 * outside touch, when cancelable) finishes the activity; the activity stops the download as it
 * goes away.
 */
class DownloadProgressDialog(context: Context, private val activity: Activity) : ProgressDialog(context) {
    init {
        setOnCancelListener { activity.finish() }
    }
}
