/*
 * Answers the share dialog's buttons: only the positive one launches a picker for any openable
 * file, and a device with no picker gets a toast instead of a crash.
 */
package max

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.frontend.textsender.TextSender

/**
 * Choice made in the FileShareDialog of a TextSender: opens the system file picker, whose result
 * comes back to the TextSender's onActivityResult.
 */
class FileShareListener(private val textSender: TextSender) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return
        }
        FilePicker.logger.logUser("Choose file to send")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Any MIME type is allowed; CATEGORY_OPENABLE limits results to content that can be opened
        // as a stream.
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            // The request code lets TextSender's onActivityResult tell this result apart.
            textSender.startActivityForResult(intent, TextSender.FILE_PICKER_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            FilePicker.logger.info("No file picker available")
            Toaster(textSender.requireContext()).showToastById(R.string.ft_file_selection_failed)
        }
    }
}
