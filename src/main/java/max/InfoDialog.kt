package max

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/** A dialog that only informs: a title, a message and an OK button. */
object InfoDialog {
    @JvmStatic
    fun show(context: Context, title: String, message: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.global_OK, null)
            .show()
    }
}
