/*
 * The Send button copies the typed description into reportTag and starts a ReportEmailTask built
 * on this activity; that task fills stateBundle, and createSendChooser turns such a bundle into a
 * dialog whose button hands an email intent to the system chooser. buildErrorReport pairs the
 * stored description with the provisioned user name, and showUploadFailure reports a failed
 * attempt with a plain alert.
 */
package com.cysadex.settings.frontend

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AnalyticsTracker
import max.CrashReportBundle
import max.PpsDataStore
import max.ReportEmailTask
import max.TaggedLogger
import org.koin.core.context.GlobalContext

/**
 * Collects the user's description of a problem, then ReportEmailTask builds the report (logs as
 * a FileProvider attachment) and offers it for sending by email.
 */
class ReportAProblemActivity : AppCompatActivity() {

    enum class ErrorReason { TIMED_OUT }

    /** When set, only the description is sent, as the body, without the log attachment. */
    @JvmField var useTextAsSubject = false
    /** The email's body ("body") and attachment URIs ("uris"), filled by ReportEmailTask. */
    @JvmField val stateBundle = Bundle()
    /** The description the user typed. */
    @JvmField var reportTag = ""
    /**
     * Set on each Send click, so a second click starts a new task and overwrites the reference to
     * the first.
     */
    @JvmField var uploadTask: AsyncTask<String, Void, Boolean>? = null
    var errorReason: ErrorReason? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_a_problem)
        val description = findViewById<EditText>(R.id.reportDescription)
        findViewById<Button>(R.id.reportSend).setOnClickListener {
            logger.logUser("Clicked send on report a problem")
            // Read at click time, so buildErrorReport sees the text as it was when Send was
            // pressed, not any later edits.
            reportTag = description.text.toString()
            // ReportEmailTask reads its parameters as a String[].
            @Suppress("UNCHECKED_CAST")
            val task = ReportEmailTask(this) as AsyncTask<String, Void, Boolean>
            uploadTask = task
            task.execute()
        }
    }

    fun buildErrorReport(password: String?): CrashReportBundle {
        // A missing user name becomes an empty string; the same value is passed as both number
        // arguments.
        val number = GlobalContext.get().get<PpsDataStore>(PpsDataStore::class, null, null).getUsername() ?: ""
        return CrashReportBundle.createReport(
            CrashReportBundle.Builder.ErrorReportParams(this, number, number, false, reportTag, password))
    }

    /**
     * Gives the last path segment, for example report.zip for a path ending in /logs/report.zip,
     * or an empty string when the URI has none.
     */
    fun fileNameFromUri(uri: Uri): String = uri.lastPathSegment ?: ""

    /**
     * timedOut only reaches the log; the dialog shows the same message either way.
     */
    fun showUploadFailure(timedOut: Boolean) {
        logger.info("Report failed, timed out: $timedOut")
        AlertDialog.Builder(this)
            .setMessage(R.string.report_problem_failed)
            .setPositiveButton(R.string.global_OK, null)
            .show()
    }

    companion object {
        /**
         * LOG, log and logger all refer to this one logger.
         */
        @JvmField val LOG = TaggedLogger(ReportAProblemActivity::class.java)
        @JvmField val log = LOG
        @JvmField val logger = LOG

        @JvmStatic
        fun getAnalytics(activity: ReportAProblemActivity): AnalyticsTracker =
            GlobalContext.get().get(AnalyticsTracker::class, null, null)

        /** A dialog whose Send button opens the system chooser with the report email. */
        @JvmStatic
        fun createSendChooser(activity: ReportAProblemActivity, args: Bundle): Dialog {
            val uris: ArrayList<Uri>? = args.getParcelableArrayList("uris")
            // Null or empty uris send a single text message; one or more attachments need
            // SEND_MULTIPLE, which takes EXTRA_STREAM as a list.
            val email = Intent(if (uris.isNullOrEmpty()) Intent.ACTION_SEND else Intent.ACTION_SEND_MULTIPLE)
            email.type = "message/rfc822"
            email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.report_problem_title))
            email.putExtra(Intent.EXTRA_TEXT, args.getString("body"))
            if (!uris.isNullOrEmpty()) {
                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                // The read grant lets the chosen email app open the attached content URIs.
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The dialog is returned without being shown, and the chooser opens only when its Send
            // button is pressed.
            return AlertDialog.Builder(activity)
                .setTitle(R.string.report_problem_title)
                .setPositiveButton(R.string.send_email) { _, _ ->
                    activity.startActivity(Intent.createChooser(email, activity.getString(R.string.send_email)))
                }
                .create()
        }
    }
}
