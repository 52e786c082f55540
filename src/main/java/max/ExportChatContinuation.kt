/*
 * Writes a conversation's chat history to a text file in app-private storage on the IO dispatcher,
 * then on the main thread either offers the file for sending or shows a failure dialog. The two
 * phases share state through the passed ExportHistoryTask. The IO phase sets attachments and
 * succeeded, and the main phase reads them. Sender names come from
 * ConversationRepository.lookupContact and are cached per bare JID, so each distinct sender is
 * looked up once.
 */
package max

import androidx.appcompat.app.AlertDialog
import android.content.Intent
import androidx.core.content.FileProvider
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.DateFormat
import java.util.Date
import java.util.HashMap

internal suspend fun exportChatContinuation(exporter: ExportHistoryTask) {
    withContext(Dispatchers.IO) {
        ExportHistoryTask.LOG.info("Export conversation: ${exporter.conversationId}")
        val exportDir = File(exporter.context.filesDir, "exports")
        try {
            // Throwing FileNotFoundException sends a directory failure to the same catch as a file
            // failure, so succeeded stays false and the failure dialog is shown.
            if (!exportDir.exists() && !exportDir.mkdirs()) {
                ExportHistoryTask.LOG.error("Failed to create directory to store export")
                throw FileNotFoundException()
            }
            // The name comes only from a string resource, so each export in the same locale
            // overwrites the previous file.
            val exportFile = File(exportDir, exporter.context.getString(R.string.chat_export_filename) + ".txt")
            BufferedOutputStream(FileOutputStream(exportFile)).use { output ->
                val uri = ConversationUris.messagesFor(exporter.conversationId)
                val projection = arrayOf("_id", "remote_jid", "text", "date", "dir", "type")
                // Only undeleted rows of types 0, 4 and 5 are exported, and sorting by date
                // ascending writes them in chronological order.
                val selection = "((type=0 OR type=5 OR type=4) AND deleted=0)"
                val cursor = exporter.context.contentResolver.query(uri, projection, selection, null, "date ASC")
                cursor.use { c ->
                    val numberOfMessages = c?.count ?: 0
                    ExportHistoryTask.LOG.info("Found $numberOfMessages records to export")
                    val participantCache = HashMap<String, String>()
                    val localizedMe = exporter.context.getString(R.string.chat_export_my_name)
                    // A null cursor writes no message lines, and the export still ends with the
                    // closing newline.
                    while (c != null && c.moveToNext()) {
                        val messageId = c.getLong(0)
                        val jid = c.getString(1)
                        val text = c.getString(2)
                        val dateTime = c.getLong(3)
                        val direction = c.getInt(4)
                        val type = c.getInt(5)
                        // Rows with direction 1 are labelled with the localized name for the local
                        // user, and all other rows get the sender's name.
                        val participant = if (direction == 1) {
                            localizedMe
                        } else {
                            val normalizedJid = JidUtils.bareJid(jid)
                            // The lookup runs only on a cache miss, and its result falls back to
                            // the bare JID when the name is null. For example, 40 messages from
                            // two senders cause two lookups.
                            participantCache[normalizedJid]
                                ?: (ChatMessageStore.getConversationRepository().lookupContact(normalizedJid).name ?: normalizedJid).also {
                                    participantCache[normalizedJid] = it
                                }
                        }
                        // Each line starts with the row's epoch milliseconds, formatted in the
                        // default locale's date-time style.
                        val prefix =
                            DateFormat.getDateTimeInstance().format(Date(dateTime)) + " "
                        // Type 4 rows are file transfers and are written as a file reference
                        val message = if (type == 4) {
                            // The pair's second value is passed before its first into the
                            // file-reference format string, after the participant.
                            val (first, second) = exporter.getAttachmentInfo(messageId)
                            prefix + exporter.context.getString(
                                R.string.ft_export_file,
                                participant,
                                second,
                                first
                            ) + "\n"
                        } else {
                            prefix + "$participant: $text" + "\n"
                        }
                        // Kotlin's toByteArray encodes the text as UTF-8.
                        output.write(message.toByteArray())
                    }
                    output.write("\n".toByteArray())
                }
                // A new one-element list replaces any earlier attachments. FileProvider turns the
                // private file into a content URI that the receiving app can read, and it throws
                // if the file lies outside the provider's configured paths.
                exporter.attachments = ArrayList(1)
                val attachmentUri = FileProvider.getUriForFile(
                    exporter.context,
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp", exportFile
                )
                exporter.attachments!!.add(attachmentUri)
                // This is set only after every row is written and the URI is built, so any earlier
                // exception leaves it false.
                exporter.succeeded = true
            }
        } catch (e: FileNotFoundException) {
            ExportHistoryTask.LOG.errorWithStack("Failed to create file", e)
        }
    }
    withContext(Dispatchers.Main) {
        // The progress dialog is closed and cleared before either result dialog appears.
        exporter.progressDialog?.dismiss()
        exporter.progressDialog = null
        if (exporter.succeeded) {
            val emailSubject = exporter.context.getString(StringResources.resolveStringId(R.string.chat_export_email_subject))
            val title = exporter.context.getString(R.string.chat_export_send_dialog_title)
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            val emailClients = EmailIntentHelper.queryEmailClients(
                exporter.context.packageManager
            )
            // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a list of URIs, which is why a list is
            // used even though it holds one file.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, exporter.attachments)
            val dlg = ExportSendDialog(
                exporter, emailIntent, title, emailClients,
                exporter.context,
                title,
                emailClients,
                true
            ).build()
            dlg?.show()
        } else {
            val failure = AlertDialog.Builder(exporter.context)
            failure.setTitle(StringResources.resolveStringId(R.string.menu_export_chat_history))
            failure.setMessage(StringResources.resolveStringId(R.string.chat_export_failed_explanation))
            failure.setCancelable(true)
            failure.setPositiveButton("OK", ExportFailureListener.instance)
            val dlg = failure.create()
            dlg.show()
            // The failure dialog is kept on the exporter, which gives other code a handle to it
            // after it is shown.
            exporter.dialog = dlg
        }
    }
}
