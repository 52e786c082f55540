package max

import android.accounts.AccountAuthenticatorResponse
import androidx.core.app.ComponentActivity
import android.accounts.AccountManager
import android.os.Bundle

abstract class AccountAuthenticatorActivity : ComponentActivity() {
    /**
     * The result sent through [accountAuthenticatorResponse] when [finish] is called.
     * If this is null, a cancellation error is sent instead.
     */
    var resultBundle: Bundle? = null

    /** The object that is used to send the result for this activity.  */
    var accountAuthenticatorResponse: AccountAuthenticatorResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        accountAuthenticatorResponse =
            this.intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        if (accountAuthenticatorResponse != null) {
            // Tells AccountManager that this activity is still handling the request, so it keeps
            // waiting for a result.
            accountAuthenticatorResponse!!.onRequestContinued()
        }
    }

    /**
     * @see Activity.finish
     */
    override fun finish() {
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse!!.onResult(resultBundle)
            } else {
                accountAuthenticatorResponse!!.onError(
                    AccountManager.ERROR_CODE_CANCELED,
                    "canceled"
                )
            }
            // Clearing the response means a second finish() call sends nothing more, so
            // AccountManager gets exactly one result or error.
            accountAuthenticatorResponse = null
        }
        super.finish()
    }
}
