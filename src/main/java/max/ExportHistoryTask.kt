package max

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.text.format.Formatter
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.ArrayList

/**
 * Exports the history of one conversation, given by all its conversation ids, to a text file and
 * offers it for sending (see exportChatContinuation). Launch export() in scope; cancel() stops it.
 */
class ExportHistoryTask(val context: Context, conversationIds: Array<String>) {

    /** The ids joined by commas, as the conversation URI takes them. */
    val conversationId: String = conversationIds.joinToString(",")

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    var succeeded = false

    var attachments: ArrayList<Uri>? = null

    var progressDialog: Dialog? = null

    var dialog: Dialog? = null

    /** Shows progress, then writes the file and shows the send or failure dialog. */
    suspend fun export() {
        progressDialog = ProgressDialog.show(context, context.getString(R.string.menu_export_chat_history), null, true)
        exportChatContinuation(this)
    }

    fun cancel() {
        scope.cancel()
        progressDialog?.dismiss()
        progressDialog = null
        dialog?.dismiss()
        dialog = null
    }

    /** The size (formatted) and file name of the attachment of a file transfer item. */
    fun getAttachmentInfo(messageId: Long): Pair<String, String> {
        var size = ""
        var name = ""
        context.contentResolver.query(ConversationUris.buildUri(messageId),
                arrayOf("external_filename", "file_size"), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                name = c.getString(0) ?: ""
                size = Formatter.formatShortFileSize(context, c.getLong(1))
            }
        }
        return Pair(size, name)
    }

    companion object {
        val LOG = TaggedLogger(ExportHistoryTask::class.java)
    }
}
