package max

import org.koin.core.context.GlobalContext

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Dialog fragment that collects the old password and the new one twice, and passes itself as the
 * SendCallback for the result of the change.
 */
class ChangePasswordDialog :
        SettingDialogFragment(),
        SettingsCallbacks.SendCallback {

    // Interface for changing the password
    interface PasswordChangeHandler {
        /**
         * True means the request was accepted and the result will come through the callbacks.
         * False makes submitPassword re-enable the fields and log "Server rejected".
         */
        fun changePassword(oldPassword: String, newPassword: String, callbacks: SettingsCallbacks.SendCallback): Boolean
    }

    // View references
    public lateinit var oldPasswordBox: EditText
    public lateinit var newPasswordBox1: EditText
    public lateinit var newPasswordBox2: EditText

    // Internal references
    public var changeHandler: PasswordChangeHandler? = null
    private val setting_key = "Password"

    /**
     * Callback: Password successfully changed.
     */
    override fun onSuccess() {
        // The callback may arrive off the main thread, so the success dialog is shown on the UI
        // thread. It targets this fragment.
        requireActivity().runOnUiThread {
            ChangePasswordSuccessDialog().also {
                val args = Bundle(1).apply {
                    val message = this@ChangePasswordDialog.getString(R.string.change_password_success)
                    putString("message", message)
                }
                it.arguments = args
                it.setTargetFragment(this@ChangePasswordDialog, 0)
            }.show(requireActivity().supportFragmentManager, "successDialog")
        }

        // let the password expiry notifier know we've changed the password
        PasswordExpiryNotifier(requireActivity()).clearPasswordNotification()
    }

    /**
     * Callback: Password change failed.
     */
    override fun onFailure(errorString: String?) {
        // Same UI-thread hop as the success path. The runnable turns a null message into an empty
        // one.
        requireActivity().runOnUiThread(ErrorDialogRunnable(this, errorString))
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only a cancel (back button) reaches here. Closing through the buttons does not.
        log.logUser("Close and clear change password dialog via back button")
    }

    /**
     * Builds the change password dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // requireArguments throws if the fragment has no arguments. A missing "numeric" key reads
        // as false.
        val numericKeyboard = requireArguments().getBoolean("numeric") as Boolean
        val context = requireActivity()
        val layoutInflater = context.getSystemService(LayoutInflater::class.java)!!
        val view = layoutInflater.inflate(R.layout.change_password_dialog, null)
        oldPasswordBox = view.findViewById(R.id.old_password_entry_box)
        newPasswordBox1 = view.findViewById(R.id.new_password_entry_box_1)
        newPasswordBox2 = view.findViewById(R.id.new_password_entry_box_2)
        // NoOpClickListener only makes the positive button exist. Its real listener is set in
        // onShow, replacing the default one that dismisses the dialog, so a validation error
        // leaves the dialog open.
        val builder = createCancelDialog()
                .setTitle(getString(R.string.change_password_title))
                .setView(view)
                .setPositiveButton(R.string.global_OK, NoOpClickListener)

        // Use the default typeface for the password boxes
        oldPasswordBox.typeface = Typeface.DEFAULT
        newPasswordBox1.typeface = Typeface.DEFAULT
        newPasswordBox2.typeface = Typeface.DEFAULT

        // Enforce numeric-only if the appropriate flag was passed
        if (numericKeyboard) {
            oldPasswordBox.keyListener = DigitsKeyListener()
            // This is set after the key listener, so the phone keypad replaces the number input
            // type that the listener sets. Typed input still stays limited to digits.
            oldPasswordBox.setRawInputType(InputType.TYPE_CLASS_PHONE)
            newPasswordBox1.keyListener = DigitsKeyListener()
            newPasswordBox1.setRawInputType(InputType.TYPE_CLASS_PHONE)
            newPasswordBox2.keyListener = DigitsKeyListener()
            newPasswordBox2.setRawInputType(InputType.TYPE_CLASS_PHONE)
        }

        // Build dialog on setup
        val dialog = builder.create()
        // getButton only returns the buttons once the dialog is shown, so they are wired here.
        dialog.setOnShowListener {
            // enable the fields
            setFieldsEnabled(true)

            // Define OK (submit) button behaviour
            val button: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            button.setOnClickListener {
                // Log button press analytics.
                log.logUser("Clicked on OK button on the change password dialog")
                GlobalContext.get().get(AnalyticsTracker::class, null, null).sendEventWithParam(
                        "Setting changed", "Setting changed", "Password")

                // Submit the password!
                submitPassword(this@ChangePasswordDialog)
            }

            // Handle the DONE button on the keyboard
            val et = dialog.findViewById<EditText>(R.id.new_password_entry_box_2)!!
            // Only ACTION_DOWN of Enter counts, so one press submits once. It also requires focus
            // and text in this box. Returning true consumes the key; false lets other keys
            // through.
            et.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER &&
                        et.isFocused &&
                        et.text.isNotEmpty()
                ) {
                    // Log analytics.
                    log.logUser("Clicked on Done button on the keyboard")

                    // Submit the form
                    submitPassword(this@ChangePasswordDialog)
                    true
                } else {
                    false
                }
            }
        }

        // Prevent screenshots of the password dialog
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // Monitor field changes
        val fieldWatcher =
                object : TextWatcherAdapter() {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Passes true, so any edit re-enables OK as soon as all three boxes hold
                        // text.
                        updateOkButton(dialog, true)
                    }
                }
        oldPasswordBox.addTextChangedListener(fieldWatcher)
        newPasswordBox1.addTextChangedListener(fieldWatcher)
        newPasswordBox2.addTextChangedListener(fieldWatcher)

        // Return the dialog
        return dialog
    }

    override fun onViewDestroyed() {
        // No implementation
    }

    /**
     * Returns the name of the setting.
     */
    override fun getSettingName(): String = setting_key

    /**
     * Clears all text fields and enables them.
     */
    fun clearFields() {
        // Each setText fires the field watcher, which disables OK while the boxes are empty.
        oldPasswordBox.setText("")
        newPasswordBox1.setText("")
        newPasswordBox2.setText("")
        oldPasswordBox.requestFocus()
        setFieldsEnabled(true)
    }

    /**
     * Enables or disables all the text fields.
     * Don't forget to enable them again.
     * @param enable Whether to enable the fields
     */
    fun setFieldsEnabled(enable: Boolean) {
        // Enable or disable all fields
        oldPasswordBox.isEnabled = enable
        newPasswordBox1.isEnabled = enable
        newPasswordBox2.isEnabled = enable

        // Update the dialog buttons as well
        val dialog = dialog
        // Skips the buttons when the dialog is still null, already gone, or not an AlertDialog.
        if (dialog is AlertDialog) {
            updateOkButton(dialog, enable)
            val cancel: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            cancel.isEnabled = enable
        }
    }

    /**
     * Checks the old and new passwords and updates the Submit button
     * if all fields have data.
     * @param ad The alert dialog
     * @param isEnabled Whether the button should be enabled
     */
    fun updateOkButton(ad: AlertDialog, isEnabled: Boolean) {
        val ok: Button = ad.getButton(DialogInterface.BUTTON_POSITIVE)
        // OK is enabled only when isEnabled is true and all three boxes are non-empty. For
        // example, true with the second new box empty leaves OK disabled.
        ok.isEnabled = isEnabled &&
                oldPasswordBox.text.isNotEmpty() &&
                newPasswordBox1.text.isNotEmpty() &&
                newPasswordBox2.text.isNotEmpty()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Logger instance
        private val log: TaggedLogger = TaggedLogger(ChangePasswordDialog::class.java)

        /**
         * Checks for any errors in the data the user has entered.
         * @param gd The dialog object this was called from
         */
        fun submitPassword(gd: ChangePasswordDialog) {
            // Disable all fields again, then validate. The dialog will either clear or
            // re-enable the fields as appropriate.
            gd.setFieldsEnabled(false)
            // The checks run in order and the first match wins, with 0 meaning no error. New
            // "12"/"13" gives NOMATCH even if the old password is "12". Old "1234" with new
            // "1234"/"1234" gives IDENTICAL.
            val err =
                    // Check empty fields first, these are priority
                    when {
                        gd.oldPasswordBox.text.toString().isEmpty() ||
                                gd.newPasswordBox1.text.toString().isEmpty() ||
                                gd.newPasswordBox2.text.toString().isEmpty() ->
                            R.string.ERROR_CHANGE_PASSWORD_BLANK
                        // Next, make sure the passwords match
                        gd.newPasswordBox1.text.toString() != gd.newPasswordBox2.text.toString() ->
                            R.string.ERROR_CHANGE_PASSWORD_NOMATCH
                        // Finally, check that the passwords are different
                        gd.newPasswordBox1.text.toString() == gd.oldPasswordBox.text.toString() ->
                            R.string.ERROR_CHANGE_PASSWORD_IDENTICAL
                        // If none of the above, then no errors - submit the passwords
                        else -> 0
                    }

            // Handle errors, if present
            if (err != 0) {
                // Get the appropriate error string
                val string = gd.getString(err)

                // Show the error and send the event to analytics as well
                gd.requireActivity().runOnUiThread(ErrorDialogRunnable(gd, string))
                GlobalContext.get().get(AnalyticsTracker::class, null, null).sendEventWithParams("Setting password", "Password change succeeded?", false, "Failure reason",
                        string)
                // Returns with the fields still disabled. Below, a null changeHandler also leaves
                // them disabled and sends nothing.
                return
            }

            // If none of the errors occurred, the passwords entered were good. Submit.
            gd.changeHandler?.let {
                // Send the passwords to the handler - it'll call a callback back when it's done
                if (it.changePassword(
                                gd.oldPasswordBox.text.toString(),
                                gd.newPasswordBox1.text.toString(),
                                gd)) {
                    // Success is logged when the handler accepts the request, before the server's
                    // result arrives through showSuccessDialog or showError.
                    GlobalContext.get().get(AnalyticsTracker::class, null, null).sendEventWithParam(
                            "Setting password", "Password change succeeded?", true)
                } else {
                    // Re-enabled so the user can edit and retry without reopening the dialog.
                    gd.setFieldsEnabled(true)
                    GlobalContext.get().get(AnalyticsTracker::class, null, null).sendEventWithParams(
                            "Setting password", "Password change succeeded?", false, "Failure reason", "Server rejected")
                }
            }
        }
    }
}
