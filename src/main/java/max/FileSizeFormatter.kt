package max

import android.content.Context
import android.text.format.Formatter
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Formats file sizes, and the text stored for a file transfer in a conversation.
 */
class FileSizeFormatter {

    /** The size in the device's units, for example "1.2 MB". */
    fun format(context: Context, size: Long): String = Formatter.formatFileSize(context, size)

    /**
     * "name (size) status", with the status worded as the chat list words it.
     */
    fun format(context: Context, incoming: Boolean, status: Int, fileName: String?, size: Long): String {
        val statusRes = statusRes(incoming, status)
        return "$fileName (${format(context, size)}) ${context.getString(statusRes)}"
    }

    /** The words for a transfer's status (0 requested ... 6 timed out), incoming or outgoing. */
    fun statusRes(incoming: Boolean, status: Int): Int = if (incoming) {
        when (status) {
            1 -> R.string.ft_receive_status_in_progress
            2 -> R.string.ft_receive_status_completed
            3 -> R.string.ft_receive_status_cancelled
            4 -> R.string.ft_receive_status_error
            5 -> R.string.ft_receive_status_rejected
            6 -> R.string.ft_receive_status_timeout
            else -> R.string.ft_receive_status_requested
        }
    } else {
        when (status) {
            1 -> R.string.ft_send_status_in_progress
            2 -> R.string.ft_send_status_completed
            3 -> R.string.ft_send_status_cancelled
            4 -> R.string.ft_send_status_error
            5 -> R.string.ft_send_status_rejected
            6 -> R.string.ft_send_status_timeout
            else -> R.string.ft_send_status_requested
        }
    }
}
