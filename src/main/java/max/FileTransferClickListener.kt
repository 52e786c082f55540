package max

import android.content.Intent
import android.net.Uri
import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService

/**
 * Click on a file transfer card in IMAdapter. Acts on the row's status as its press label says:
 * a completed file (2) is opened, an incoming offer (0) is downloaded and a failed outgoing file
 * (3..6) is sent again. The service has no cancel action, so a cancel press is only logged.
 */
class FileTransferClickListener(
    private val adapter: IMAdapter,
    private val isCompleted: Boolean,
    private val fileUri: Uri,
    private val mimeType: String,
    private val itemId: Long,
    private val address: String?,
    private val isIncoming: Boolean,
    private val status: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = adapter.activity
        when {
            isCompleted -> {
                LOG.logUser("Clicked file transfer to open it")
                IMAdapter.openAttachment(activity, fileUri, R.string.mms_attachment_cannot_be_viewed, mimeType)
            }
            isIncoming && status == 0 -> {
                LOG.logUser("Clicked file transfer to download it")
                val intent = Intent(activity, AppService::class.java)
                intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.RECEIVE_FILE"
                intent.putExtra("item id", itemId)
                activity.startService(intent)
            }
            !isIncoming && status in FAILED_STATUSES && address != null -> {
                LOG.logUser("Clicked file transfer to resend it")
                val intent = Intent(activity, AppService::class.java)
                intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.RESEND_FILE"
                intent.putExtra("remote jid", address)
                intent.putExtra("item id", itemId)
                activity.startService(intent)
            }
            else -> LOG.info("File transfer click ignored, status $status incoming $isIncoming")
        }
    }

    companion object {
        private val LOG = TaggedLogger(FileTransferClickListener::class.java)
        private val FAILED_STATUSES = listOf(3, 4, 5, 6)
    }
}
