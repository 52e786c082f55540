package max

import android.content.DialogInterface

/** OK on the chat export failure dialog: closes the dialog. */
class ExportFailureListener private constructor() : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val instance = ExportFailureListener()
    }
}
