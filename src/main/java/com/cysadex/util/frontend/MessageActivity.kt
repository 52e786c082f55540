package com.cysadex.util.frontend

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import max.MessageDialogFragment

/**
 * Activity that shows a modal dialog to with an OK button that the user can dismiss and activity to be ended.
 * Accepts title and message as extras.
 */
class MessageActivity : AppCompatActivity() {
    /**
     * TITLE and MESSAGE are both required; if either extra is missing, the activity throws here.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up the dialog
        val title = intent.getStringExtra("TITLE")!!
        val message = intent.getStringExtra("MESSAGE")!!

        val dialog = (supportFragmentManager.findFragmentByTag("com.cysadex.login.DialogFragment") as? MessageDialogFragment
            ?: MessageDialogFragment()).apply {
            // The button ends the activity, so this screen lasts only as long as the dialog.
            clickListener = DialogInterface
                .OnClickListener { _: DialogInterface, _: Int -> finish() }

            setTitle(title)
            setMessage(message)
        }

        if (!dialog.isAdded) {
            dialog.show(supportFragmentManager, "com.cysadex.login.DialogFragment")
        }
    }
}
