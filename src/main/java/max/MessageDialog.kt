package max

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/** Shows a plain message with a title and an OK button. */
object MessageDialog {

    @JvmStatic
    fun show(context: Context, title: String, message: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.global_OK, null)
            .show()
    }
}
