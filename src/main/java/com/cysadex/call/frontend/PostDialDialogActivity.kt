/*
 * Asks the user whether to send the post-dial tone string carried in the launching intent's "dial
 * string" extra. The dialog is built through the showDialog and onCreateDialog pair with id 1. OK
 * sends the launching intent's extras to AppService with a continue-postdial action, while Cancel
 * only dismisses. Either button ends the activity through the dismiss listener.
 */
package com.cysadex.call.frontend

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.engine.AppService
import max.AppServiceBindingActivity
import max.TaggedLogger

/**
 * A dialog activity used for POST DIAL sequences where we need user input.
 */
class PostDialDialogActivity : AppServiceBindingActivity() {
    // Put up a dialog on the activity to ask if the user wants to continue.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val postDialString = intent.getStringExtra("dial string")
        // Id 1 is the only id that onCreateDialog builds a dialog for.
        showDialog(1)
    }

    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {

        if (id == 1) {
            val postDialString = intent.getStringExtra("dial string")
            return AlertDialog.Builder(this)
                .setTitle("Send these tones?")
                .setMessage(postDialString)
                .setNegativeButton(android.R.string.cancel) { dialog, whichButton ->
                    dialog.dismiss()
                }
                .setPositiveButton(
                    android.R.string.ok,
                    DialogInterface.OnClickListener { dialog, whichButton ->
                        val i = Intent(this@PostDialDialogActivity, AppService::class.java)
                        i.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CONTINUE_POSTDIAL"
                        // Copies every extra from the launching intent, so the service gets the
                        // same dial string and call data.
                        i.putExtras(this@PostDialDialogActivity.intent)
                        startService(i)
                        dialog.dismiss()
                    })
                .create().apply {
                    // Both buttons dismiss the dialog, so the activity finishes whichever one is
                    // pressed.
                    setOnDismissListener {
                        finish()
                    }
                }
        }
        // Any id other than 1 falls back to the base implementation.
        return super.onCreateDialog(id, args)
    }

    companion object {
        private val LOG = TaggedLogger(PostDialDialogActivity::class.java)
    }
}
