/*
 * Runs the screen where a user replaces an expired password, and keeps it in place only while the
 * password stays expired. onCreate builds the form, and submitNewPassword checks the three entries
 * locally before passing them to the bound AccountInterface with this activity as the
 * SendCallback. onSuccess and onFailure report the result in dialogs; a success also stores the
 * change date, clears the aged flag and removes the password notification. passwordService exists
 * only between onServiceConnected and onServiceDisconnected. onStart and onBackPressed both ask
 * PasswordExpiryChecker whether the password is still expired.
 */
package com.cysadex.login.changepassword

import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.login.frontend.PasswordResetActivity
import java.util.Date
import max.AccountInterface
import max.AccountTypes
import androidx.appcompat.app.AlertDialog
import max.AppServiceBindingActivity
import max.ConfirmKeyListener
import max.ExpiredPasswordClickListener
import max.ForgottenDetailsHelper
import max.LogoutClickListener
import max.MainTabClickListener
import max.MainTabHelper
import max.PasswordExpiryChecker
import max.ServiceBinderInterface
import max.SettingsCallbacks
import max.TaggedLogger

/**
 * This is the activity to be displayed when the users password has expired
 * and will prompt for the old password, and then a new one
 * (entered twice for verification).
 */
class ChangeExpiredPasswordActivity : AppServiceBindingActivity(), SettingsCallbacks.SendCallback {
    /**
     * Set in onCreate, and onBackPressed and onStart use it afterwards, so a call before onCreate
     * would throw for an uninitialised lateinit. It also supplies the date formatter, the
     * preference repository and the notification that onSuccess uses.
     */
    private lateinit var passwordExpirationHelper: PasswordExpiryChecker

    lateinit var mainTabHelper: MainTabHelper
    /**
     * Null until the service connects and again after it disconnects; while null,
     * submitNewPassword makes no change request and shows no message.
     */
    private var passwordService: AccountInterface? = null
    /**
     * Read once in onCreate, defaulting to false when the setting is absent; when true, the three
     * entry boxes accept digits only.
     */
    private var syncPinAndPassword: Boolean = false

    /**
     * The callback may come from a thread other than the UI thread, so only the dialog is posted
     * through runOnUiThread. The preference writes below run at once and do not wait for the user
     * to close the dialog.
     */
    override fun onSuccess() {
        logger.info("Password successfully changed")
        // Display a success dialog.
        runOnUiThread {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(R.string.change_password_success_title)
            alertDialogBuilder.setMessage(R.string.change_password_success)
            alertDialogBuilder.setPositiveButton(R.string.global_OK) { dialog, id ->
                dialog.dismiss()
                // The screen closes only after the user confirms the success dialog.
                finish()
            }
            alertDialogBuilder.show()
        }

        // Record the password change date.
        val calendar = Date()
        // The timestamp is stored as an ISO-formatted string, not as a number.
        val dateString = passwordExpirationHelper.dateHelper.formatIso(calendar)
        passwordExpirationHelper.passwordRepository.putString("PREFERENCE_PASSWORD_CHANGE_DATE",
                                                              dateString)

        // Reset the password aged setting.
        passwordExpirationHelper.passwordRepository.putBoolean("PREFERENCE_PASSWORD_AGED", false)

        passwordExpirationHelper.notification.clearPasswordNotification()
    }

    /**
     * Both service errors and the local checks in submitNewPassword end up here. The activity is
     * not finished, so the user can correct the entries and retry.
     */
    override fun onFailure(m: String) {
        logger.info("Failed to change user password: $m")
        // Display an error message.
        runOnUiThread {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(R.string.change_password_success_title)
            alertDialogBuilder.setMessage(m)
            // A single stateless listener instance is shared by every error dialog.
            alertDialogBuilder.setPositiveButton(R.string.global_OK, DismissOnClickListener.dismissListener)
            alertDialogBuilder.show()
        }
    }

    /**
     * While the password is expired, move the task to the background
     * instead of leaving this screen.
     */
    override fun onBackPressed() {
        // Moving the whole task to the background keeps this screen on top of the task, so Back
        // cannot bypass an expired password.
        if (passwordExpirationHelper.updateExpired()) {
            this.moveTaskToBack(true)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The checks run in order and the first match wins. Any blank box gives BLANK, even when the
     * others differ. With new "b" and confirm "c" the result is NOMATCH. With old, new and confirm
     * all "x" it is IDENTICAL. An errId of 0 means no error, because Android resource IDs are
     * never 0.
     */
    fun submitNewPassword() {
        logger.logUser("Clicked 'Set New Password'")
        val oldPasswordBox = findViewById<EditText>(R.id.oldPasswordEntryBox)
        val oldPassword = oldPasswordBox.text.toString()
        val newPasswordBox = findViewById<EditText>(R.id.newPasswordEntryBox)
        val newPassword = newPasswordBox.text.toString()
        val confirmPasswordBox = findViewById<EditText>(R.id.confirmPasswordEntryBox)
        val confirmPassword = confirmPasswordBox.text.toString()
        var errId: Int = 0

        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            errId = R.string.ERROR_CHANGE_PASSWORD_BLANK
        } else if (newPassword != confirmPassword) {
            errId = R.string.ERROR_CHANGE_PASSWORD_NOMATCH
        } else if (newPassword == oldPassword) {
            errId = R.string.ERROR_CHANGE_PASSWORD_IDENTICAL
        }

        if (errId != 0) {
            onFailure(this.getString(errId))
        } else {
            // The entries are valid, so request the password change.
            passwordService?.changePassword(
                    findViewById<EditText>(R.id.oldPasswordEntryBox).text.toString(),
                    findViewById<EditText>(R.id.newPasswordEntryBox).text.toString(),
                    this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots of the password fields and hides the screen's content in
        // the recent-apps view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE)

        // This must come before the first updateExpired call further down in onCreate.
        passwordExpirationHelper = PasswordExpiryChecker(this)

        mainTabHelper = MainTabHelper(this)

        syncPinAndPassword =
                AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SyncPINAndPassword",
                                        false)

        setContentView(R.layout.change_password_activity)

        logger.info("Change password screen started")

        val toolbar = findViewById<MaxToolbar>(R.id.toolbar)
        toolbar.setUpToolbar(this,
                                        R.string.change_password_activity_title)

        // The logout button is made visible only when the password has expired; otherwise it keeps
        // the visibility set in the layout.
        if (passwordExpirationHelper.updateExpired()) {
            findViewById<TextView>(R.id.logoutButton).visibility = View.VISIBLE
            findViewById<TextView>(R.id.logoutButton)
                .setOnClickListener(LogoutClickListener(this))
        }

        // Use the default typeface for the password boxes.
        val oldPasswordEntryBox = findViewById<EditText>(R.id.oldPasswordEntryBox)
        oldPasswordEntryBox.typeface = Typeface.DEFAULT

        val newPasswordEntryBox = findViewById<EditText>(R.id.newPasswordEntryBox)
        newPasswordEntryBox.typeface = Typeface.DEFAULT

        val confirmPasswordEntryBox = findViewById<EditText>(R.id.confirmPasswordEntryBox)
        confirmPasswordEntryBox.typeface = Typeface.DEFAULT

        if (syncPinAndPassword) {
            val oldPasswordEntryBox = findViewById<EditText>(R.id.oldPasswordEntryBox)
            val newPasswordEntryBox = findViewById<EditText>(R.id.newPasswordEntryBox)
            val confirmPasswordEntryBox =
                findViewById<EditText>(R.id.confirmPasswordEntryBox)

            // The password doubles as a PIN, so only allow digits.
            oldPasswordEntryBox.keyListener = DigitsKeyListener()
            // setRawInputType only chooses the phone keypad; the DigitsKeyListener set just before
            // still decides which characters are accepted.
            oldPasswordEntryBox.setRawInputType(InputType.TYPE_CLASS_PHONE)

            newPasswordEntryBox.keyListener = DigitsKeyListener()
            newPasswordEntryBox.setRawInputType(InputType.TYPE_CLASS_PHONE)

            confirmPasswordEntryBox.keyListener = DigitsKeyListener()
            confirmPasswordEntryBox.setRawInputType(InputType.TYPE_CLASS_PHONE)
        }

        findViewById<EditText>(R.id.confirmPasswordEntryBox).setOnKeyListener(ConfirmKeyListener(this))

        val changePasswordButton = findViewById<Button>(R.id.changePasswordButton)
        changePasswordButton.setOnClickListener(ExpiredPasswordClickListener(this))

        // The helper is also given resetAccountLink. A view keeps only one click listener, so the
        // listener set on that link just below replaces any listener the helper attached to it.
        ForgottenDetailsHelper.setupForgottenDetailsLink(
                this,
                findViewById(R.id.forgottenDetailsLink),
                findViewById(R.id.forgottenDetailsText),
                findViewById(R.id.resetAccountLink))

        findViewById<TextView>(R.id.resetAccountLink).setOnClickListener({
            logger.info("Password reset click")
            // PasswordResetActivity opens on top of this screen, which is not finished.
            val resetAccountIntent = Intent(applicationContext,
                                            PasswordResetActivity::class.java)
            startActivity(resetAccountIntent)
        })

        findViewById<TextView>(R.id.resetAnotherDeviceLink).setOnClickListener(MainTabClickListener(this))
    }

    override fun onServiceConnected(className: ComponentName?,
                                    service: IBinder?) {
        super.onServiceConnected(className, service)

        // mainTabHelper receives the binder before the cast below. The !! throws if the binder is
        // null or is not a ServiceBinderInterface.
        mainTabHelper.onServiceConnected(service, serviceApi)
        val binder = (service as? ServiceBinderInterface)!!
        passwordService = binder.accountInterface
    }

    override fun onServiceDisconnected(className: ComponentName?) {
        super.onServiceDisconnected(className)

        // After this, submissions do nothing until the service connects again.
        passwordService = null
    }

    override fun onStart() {
        super.onStart()

        // onStart runs every time the screen becomes visible, so if the password is no longer
        // expired when the user returns, the screen closes itself.
        if (!passwordExpirationHelper.updateExpired()) {
            // If the password hasn't expired then there's no point in showing this
            // page.
            finish()
        }
    }

    companion object {
        /**
         * One logger is shared by all instances of this activity.
         */
        private val logger = TaggedLogger(ChangeExpiredPasswordActivity::class.java)
    }
}
