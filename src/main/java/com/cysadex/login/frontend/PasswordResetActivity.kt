/*
 * Lets the user request a password reset by phone number or, when branding enables email login, by
 * phone number or email address. The reset button and the Enter key both call sendResetRequest,
 * which trims the entry and starts the request with this activity as the PasswordResetView
 * callback. It then disables the input and shows the loading dialog. The requester reports back
 * through onPasswordResetSucceeded or onPasswordResetFailed, which re-enable the input, remove the
 * dialog and show a result dialog fragment. An empty entry sends nothing and goes straight to the
 * failure path with a missing-information message.
 */
package com.cysadex.login.frontend

import org.koin.core.context.GlobalContext
import org.koin.core.Koin

import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.coroutines.launch
import max.AnalyticsTracker
import max.BrandingUtils
import max.ContextMenuTrackingView
import max.FailedPasswordResetDialog
import max.PasswordResetRequester
import max.PasswordResetView
import max.ResetPasswordSuccessDialog
import max.TaggedLogger

/**
 * Activity for requesting a reset of the password.
 *
 * Lifecycle:
 *
 * - onCreate()
 * - optionally
 * (
 * - - onClick() // For sending the reset request.
 * - - onKey() // If Done is pressed on keyboard
 * - - onPasswordResetSucceeded() or onPasswordResetFailed()
 * )
 * - onDestroy()
 */
class PasswordResetActivity : ContextMenuTrackingView(), PasswordResetView {

    /**
     * Id of the loading dialog; showDialog and removeDialog must use this same value, or the
     * dialog opened for a request would never be removed.
     */
    companion object {
        //<editor-fold desc="Constants">
        private const val PasswordResetDialog = 20
        //</editor-fold>

        //<editor-fold desc="Log tag">

        val LOG = TaggedLogger(PasswordResetActivity::class.java)
        //</editor-fold>
    }

    //<editor-fold desc="Member variables">
    private val brandingUtilsLazy: Lazy<BrandingUtils> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Resolved from Koin on the first read of brandingUtils, which happens in onCreate. The
        // synchronized lazy yields one instance however many threads read it.
        getKoin().get(BrandingUtils::class, null, null) as BrandingUtils
    }

    val brandingUtils: BrandingUtils
        get() = brandingUtilsLazy.value

    private val resetDependencyLazy: Lazy<PasswordResetRequester> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Only looked up inside the coroutine when a request is actually sent, so an empty entry
        // never resolves it.
        getKoin().get(PasswordResetRequester::class, null, null) as PasswordResetRequester
    }

    private val resetButtonListener = object: View.OnClickListener {
        override fun onClick(view: View) {
            LOG.logUser("Clicked the request reset button - sending password reset email request")
            sendResetRequest()
        }
    }
    //</editor-fold>

    //<editor-fold desc="UI changes">

    fun setRequestInProgress(inProgress: Boolean) {
        // Disables both the entry box and the button while a request is pending, so the button
        // cannot start a second request until a result callback passes false.
        findViewById<AppCompatEditText>(R.id.numberEntryBox).isEnabled = !inProgress
        findViewById<Button>(R.id.resetPasswordButton).isEnabled = !inProgress
    }
    //</editor-fold>

    //<editor-fold desc="PasswordResetView implementation">

    override fun onPasswordResetFailed(failureTitleId: Int, failureMessageId: Int) {

        LOG.info("Hide loading dialog")
        // Both result callbacks undo the in-progress state first, so the user can try again
        // whichever way the request ends. This also runs for the empty-entry case, where no
        // loading dialog was shown.
        setRequestInProgress(false)
        removeDialog(PasswordResetDialog)

        val dialog = FailedPasswordResetDialog()
        val bundle = Bundle()
        // FailedPasswordResetDialog receives the string resource ids through its arguments bundle
        // under "titleid" and "messageid", not the resolved text.
        bundle.putInt("titleid", failureTitleId)
        bundle.putInt("messageid", failureMessageId)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "reqpassresetemailfailed")
    }

    override fun onPasswordResetSucceeded() {

        LOG.info("Hide loading dialog")
        setRequestInProgress(false)
        removeDialog(PasswordResetDialog)

        ResetPasswordSuccessDialog().show(supportFragmentManager, "reqpassresetemailsuccess")
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.password_reset)

        findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(this, R.string.forgotten_pass_toolbar_title)

        val brandingUtils = brandingUtils
        val serviceProviderLogo = findViewById<ImageView>(R.id.serviceProviderLogo)
        brandingUtils.loadDefaultLogo(serviceProviderLogo, windowManager)

        if (brandingUtils.isEmailLoginEnabled()) {
            // Does not say phone-number, in order to please non-phone login.
            findViewById<AppCompatEditText>(R.id.numberEntryBox).
                    setHint(R.string.login_phone_number_or_email_placeholder)

            // Use the email address input variation for the entry box.
            findViewById<AppCompatEditText>(R.id.numberEntryBox).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            // Change hint for non-phone login.
            findViewById<TextView>(R.id.resetHint).
                    setText(R.string.reset_password_via_email_phone_number_or_email_hint)
        }

        findViewById<AppCompatEditText>(R.id.numberEntryBox).setOnKeyListener(object : View.OnKeyListener {

            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-down of Enter sends. The return value marks the event as consumed
                // only when a request actually went out; key-up and other keys pass through.
                if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    LOG.logUser("Pressed the Done button - sending password reset email request")
                    return sendResetRequest()
                }
                return false
            }
        })

        findViewById<Button>(R.id.resetPasswordButton).setOnClickListener(resetButtonListener)
    }

    override fun onDestroy() {
        // Removes the loading dialog if the activity is destroyed while a request is still
        // pending.
        removeDialog(PasswordResetDialog)
        super.onDestroy()
    }

    /**
     * Request a reset of the user's password.
     * Asks the passwordResetRequester to send a request the the phone number/email specified in the number box
     * @return true if a request was sent
     */
    private fun sendResetRequest(): Boolean {
        // Strip off any leading and trailing whitespace.
        val editText = findViewById<AppCompatEditText>(R.id.numberEntryBox)
        // The predicate drops every character at or below the space character, control characters
        // included, so " 0812\n" becomes "0812".
        val phoneNumber = editText.text.toString().trim { it <= ' ' }

        if (phoneNumber.isNotEmpty()) {

            LOG.info("Send password reset request to CommPortal for: $phoneNumber")
            (GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker).sendEvent("Password reset request")
            // Runs the request in the activity's lifecycle scope, so the coroutine is cancelled if
            // the activity is destroyed before the request returns.
            lifecycleScope.launch {
                val resetDependency = resetDependencyLazy.value
                resetDependency.request(phoneNumber, this@PasswordResetActivity)
            }

            LOG.info("Show loading dialog")
            setRequestInProgress(true)
            showDialog(PasswordResetDialog)

        } else {

            val titleId = R.string.reset_password_via_email_missing_information_title
            // Chooses the message to match the hint set in onCreate: mention email only when email
            // login is enabled.
            val messageId = if (brandingUtils.isEmailLoginEnabled()) {
                R.string.reset_password_via_email_no_number_or_email_message
            } else R.string.reset_password_via_email_no_number_message
            onPasswordResetFailed(titleId, messageId)
        }

        // Returns true exactly when a request was started, which the key listener uses as its
        // consumed flag.
        return phoneNumber.isNotEmpty()
    }
    //</editor-fold>
}
