/*
 * Shows a dialog for changing the account's security email, with an optional email-login checkbox
 * and, on newer servers, a password field, then reports the outcome. onCreateDialog builds the
 * view from the fragment arguments and the server protocol version, and wires the OK button,
 * keyboard actions and a text watcher. OK or keyboard Done calls submitChange, which disables the
 * inputs, checks the email format and hands the request to the Listener with this dialog as the
 * SendCallback. The request ends in onSuccess, which notifies the Listener, shows a success dialog
 * and dismisses this one, or in onFailure, which shows a failure dialog and enables the inputs
 * again for a retry.
 */
package max

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import androidx.fragment.app.DialogFragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.util.PasswordBox
import org.koin.core.component.get
import org.koin.core.component.inject

class ChangeSecurityEmailDialog : SettingDialogFragment(),
    SettingsCallbacks.SendCallback
{
    // UI
    private lateinit var emailEntryBox: EditText
    // Internal state
    var listener: Listener? = null
    // Session injected by Koin; it is only used to compare the server protocol version, which
    // decides whether the checkbox and password field appear.
    private val capabilityLazy: CommPortalSession by inject()
    // newEmail, allowEmailLogin and password are captured in submitChange so that onSuccess
    // reports the values that were sent, not whatever the fields hold by then.
    private var newEmail: String? = null
    private var wasEmailLoginAllowed = false
    private var allowEmailLogin = false
    private var password: String? = null
    private lateinit var emailLoginCheckbox: CheckBox
    private lateinit var emailLoginText: TextView
    private lateinit var passwordEntryBox: PasswordBox

    override fun onCancel(dialog: DialogInterface)
    {
        super.onCancel(dialog)
        LOG.logUser("Closing change security email dialog via back button")
    }

    @SuppressLint("InflateParams")
    @Suppress("LongMethod")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        super.onCreateDialog(savedInstanceState)
        val inflater = requireActivity().getSystemService<LayoutInflater>()
        // A null parent is passed because the AlertDialog attaches the view itself through
        // setView.
        val view = inflater!!.inflate(R.layout.change_security_email_dialog, null)
        emailEntryBox = view.findViewById(R.id.security_email_entry_box)
        emailLoginCheckbox = view.findViewById(R.id.checkbox_email_login)
        emailLoginText = view.findViewById(R.id.text_email_login)

        // Pre-fill before estabishing listener.
        passwordEntryBox = view.findViewById(R.id.password_entry_box)

        // If there are no arguments, the email box starts empty and the checkbox starts unchecked.
        emailEntryBox.setText(arguments?.getString("oldSecurityEmail") ?: "")
        wasEmailLoginAllowed =
            arguments?.getBoolean("oldAllowEmailLogin") ?: false
        emailLoginCheckbox.isChecked = wasEmailLoginAllowed

        // This local value takes precedence over the field of the same name. The checkbox and its
        // label are shown only when the argument is true, branding enables email login and the
        // server is at 9.5.10 or later; otherwise they take no space.
        val allowEmailLogin = arguments?.getBoolean("allowEmailLoginExists") ?: false

        if (allowEmailLogin &&
            get<BrandingUtils>().isEmailLoginEnabled() &&
            capabilityLazy
                .isVersionAtLeast(
                    ProtocolVersion(
                        "9.5.10"
                    )
                )
        ) {
            emailLoginCheckbox.visibility = View.VISIBLE
            emailLoginText.visibility = View.VISIBLE
        } else {
            emailLoginCheckbox.visibility = View.GONE
            emailLoginText.visibility = View.GONE
        }

        val message: String
        // From 9.6.10 the password box is shown and the message names it; on older servers the box
        // is hidden and the plain message is used.
        if (shouldShowPasswordRequired()) {
            passwordEntryBox.visibility = View.VISIBLE
            message =
                getString(R.string.security_email_with_password_not_set_text)
        } else {
            passwordEntryBox.visibility = View.GONE
            message = getString(R.string.security_email_not_set_text)
        }

        val alert = createCancelDialog()
            .setTitle(getString(R.string.change_security_email_title))
            .setMessage(message)
            .setView(view)
            .setPositiveButton(R.string.global_OK) { _, _ ->
                // The dialog will be dismissed by the success handler.
            }
            .create()
        // The OK click handler is replaced after the dialog is shown, so a click no longer
        // dismisses the dialog on its own; a successful response dismisses it instead.
        alert.setOnShowListener { _ ->
            setInputsEnabled(true)
            alert.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener {
                    LOG.logUser("Clicked on OK button on the change security email dialog")
                    get<AnalyticsTracker>()
                        .sendEventWithParam("Setting changed", "Setting changed", "Security email")
                    submitChange()
                }
            // Without a password, Enter on the email box submits once it has text. With a
            // password, the IME Done action on the password field submits, but only when both
            // fields have text. Any other key or action is passed on.
            if (!shouldShowPasswordRequired()) {
                emailEntryBox.setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER &&
                        emailEntryBox.text.isNotEmpty()
                    ) {
                        LOG.logUser("Clicked on Done button on the keyboard")
                        submitChange()

                        // Consume this event
                        true
                    } else {
                        false
                    }
                }
            } else {
                passwordEntryBox.password.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE &&
                        emailEntryBox.text.isNotEmpty() && passwordEntryBox.text.isNotEmpty()
                    ) {
                        LOG.logUser("Clicked on Done button on the keyboard")
                        submitChange()

                        // Consume this event
                        true
                    } else {
                        false
                    }
                }
            }
        }

        // One watcher serves both fields. The changed field's text only decides whether OK may be
        // enabled at all; updateOkButton then checks every required field. For example, typing "a"
        // into the email box while a required password is still empty leaves OK disabled.
        val textWatcher = object : TextWatcherAdapter() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateOkButton(
                    alert,
                    s!!.isNotEmpty()
                )
            }
        }
        emailEntryBox.addTextChangedListener(textWatcher)
        if (shouldShowPasswordRequired()) {
            passwordEntryBox.password.addTextChangedListener(textWatcher)
        }
        // FLAG_SECURE stops the dialog, with its email and password, from appearing in screenshots
        // or on non-secure displays.
        alert.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        return alert
    }

    override fun getSettingName(): String = "Security email"

    // OK follows enable and is then recomputed from the field contents. The email box and the
    // negative button follow enable.
    private fun setInputsEnabled(enable: Boolean) {
        emailEntryBox.isEnabled = enable
        (dialog as? AlertDialog)?.apply {
            updateOkButton(this, enable)
            getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = enable
        }
    }

    // When fieldsNonEmpty is false, OK is always disabled. When it is true, OK is enabled only if
    // the email box has text and, where the server requires a password, the password box has text
    // too.
    private fun updateOkButton(alert: AlertDialog, fieldsNonEmpty: Boolean) {
        val isEnabled = if (fieldsNonEmpty) {
            emailEntryBox.text.isNotEmpty()
                    && (!shouldShowPasswordRequired() || passwordEntryBox.text.isNotEmpty())
        } else {
            false
        }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled =
            isEnabled
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun submitChange()
    {
        // Inputs are disabled first, so OK cannot send a second request while this one is pending.
        setInputsEnabled(false)
        newEmail = emailEntryBox.text.toString()
        allowEmailLogin = emailLoginCheckbox.isChecked
        password = passwordEntryBox.text.toString()
        // A malformed email never reaches the Listener. It goes through onFailure like a server
        // error: the failure dialog is shown, the event is recorded with reason "Other", and the
        // inputs are enabled again.
        val error: Int = if (!EmailValidator.isValidEmail(newEmail)) {
            R.string.ERROR_CHANGE_SECURITY_EMAIL_INVALID
        } else {
            0
        }
        if (error != 0) {
            onFailure(getString(error))
        } else {
            get<AnalyticsTracker>().sendEvent("Security email change request")
            // changeSecurityEmail returning false means the request was not sent. No callback will
            // follow, so the inputs are enabled here and the failure is recorded with reason
            // "Network".
            if (listener != null && !listener!!.changeSecurityEmail(
                    newEmail!!,
                    allowEmailLogin,
                    password!!,
                    this
                )
            ) {
                setInputsEnabled(true)
                get<AnalyticsTracker>().sendEventWithParams(
                    "Setting security email",
                    "Security email change succeeded?",
                    false,
                    "Failure reason",
                    "Network"
                )
            }
        }
    }

    override fun onSuccess() {
        get<AnalyticsTracker>()
            .sendEventWithParam("Setting security email", "Security email change succeeded?", true)
        // The result callback may arrive off the main thread, so all UI work is posted to it.
        // requireActivity throws if the fragment has already been detached.
        requireActivity().runOnUiThread {
            // The success dialog is shown and this dialog dismissed only when a Listener is set.
            if (listener != null) {
                listener!!.onEmailChanged(newEmail, allowEmailLogin)
                val message =
                    getString(R.string.change_security_email_success)
                val dialog = SecurityEmailSuccessDialog()
                val args = Bundle(1)
                args.putString("message", message)
                dialog.arguments = args
                dialog.show(
                    requireActivity().supportFragmentManager,
                    "successDialog"
                )
                dismiss()
            }
        }
    }

    override fun onFailure(m: String?) {
        get<AnalyticsTracker>()
            .sendEventWithParams(
                "Setting security email", "Security email change succeeded?",
                false, "Failure reason", "Other"
            )
        requireActivity().runOnUiThread {
            // The failure title is chosen by comparing the message text with the "in use" string:
            // an exact match gets the in-use title, and anything else, including null, gets the
            // generic title. A null message is shown as empty text.
            val dialog: DialogFragment = if (getString(R.string.change_security_email_in_use_message) == m) {
                ChangeSecurityEmailFailedDialog.newInstance(
                    R.string.change_security_email_in_use_title,
                    m
                )
            } else {
                ChangeSecurityEmailFailedDialog.newInstance(
                    R.string.change_security_email_failed_title,
                    m ?: ""
                )
            }
            dialog.show(
                requireActivity().supportFragmentManager,
                "changesecemailfailed"
            )
            // Inputs are enabled again so the user can correct the email and retry.
            setInputsEnabled(true)
        }
    }

    /**
     * Whether the password must be entered along with the security email (protocol 9.6.10 and later).
     */
    private fun shouldShowPasswordRequired(): Boolean {
        return capabilityLazy.isVersionAtLeast(
            ProtocolVersion("9.6.10")
        )
    }

    interface Listener {
        /**
         * Returns whether the request was sent. When it returns true, the result is expected later
         * through callback.onSuccess or onFailure.
         */
        fun changeSecurityEmail(
            newSecurityEmail: String?,
            allowEmailLogin: Boolean,
            password: String,
            callback: SettingsCallbacks.SendCallback?
        ): Boolean

        /**
         * Called on success with the email and checkbox state that were submitted.
         */
        fun onEmailChanged(newSecurityEmail: String?, allowEmailLogin: Boolean)
    }

    companion object
    {
        private val LOG = TaggedLogger(ChangeSecurityEmailDialog::class.java)
    }
}
