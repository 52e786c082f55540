/*
 * A dialog button listener that only dismisses its dialog; it holds no state, so any dialog can
 * reuse the shared dismissListener instance.
 */
package com.cysadex.login.changepassword

import android.content.DialogInterface

class DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val dismissListener = DismissOnClickListener()
    }
}
