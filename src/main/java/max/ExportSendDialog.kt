package max

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo

/**
 * Chooser for sending an exported chat history: picking an email client starts the send intent
 * with it. The chooser's dialog is kept in the export task so that cancelling the task closes it.
 */
class ExportSendDialog(
    private val exporter: ExportHistoryTask,
    private val intent: Intent,
    sendTitle: String,
    clients: List<ResolveInfo>,
    context: Context,
    title: String,
    apps: List<ResolveInfo>,
    cancelable: Boolean
) : AppChooserDialog(context, title, apps, cancelable) {

    override fun buildDialogForApp(appInfo: ResolveInfo): Dialog? {
        launch(appInfo, intent)
        return null
    }

    /** The chooser dialog, or null when a single client was started directly. */
    fun build(): Dialog? = createDialog().also { exporter.dialog = it }
}
