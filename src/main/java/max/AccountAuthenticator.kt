package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.frontend.SplashScreenActivity
import com.cysadex.login.frontend.LoginActivity

/**
 * Authenticator for this app's account type. Methods needing the user return a bundle holding only
 * KEY_INTENT, so AccountManager starts that activity and the result comes back through the
 * response passed as an extra.
 */
class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context), KoinComponent {

    override fun addAccount(response: AccountAuthenticatorResponse, accountType: String, authTokenType: String?,
                            requiredFeatures: Array<String>?, options: Bundle?): Bundle {
        log.info("addAccount ${Process.myUid()} type $accountType authTokenType $authTokenType")

        // Removes the stored default access URL before a new account is set up, so an earlier
        // value does not carry into this login.
        AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AccessUrl.default")

        // Make sure the "has logged in" setting is set to false, just in case
        AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", false)

        val manager = AccountManager.get(context)

        // First check that there is not already an account set up.
        val existingAccounts = manager.getAccountsByType(accountType)
        var intent: Intent

        // If an account of this type already exists, a second one is not set up: the splash screen
        // opens instead of login, but still gets the response and token type extras.
        if (existingAccounts.isNotEmpty()) {
            log.warn("User trying to add multiple accounts")

            // Launch the splash screen instead of the login screen.
            intent = Intent(context, SplashScreenActivity::class.java)
        } else {
            // Launch the login activity.
            val brandingUtils = GlobalContext.get().get(BrandingUtils::class, null, null) as BrandingUtils
            intent = LoginActivity.createIntent(context, options).apply {
                // REORDER_TO_FRONT brings a running login activity forward instead of stacking
                // another copy.
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }

        // Add a response field for the AccountAuthenticator response.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)

        // Add the auth token type to the intent.
        intent.putExtra(
            "authtokenType",
            authTokenType
        )

        // Bundle(1) is sized for its single entry; no account or token is returned here.
        return Bundle(1).apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    /**
     * Confirms by sending the user through login with the account name passed as the mailbox
     * number.
     */
    override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle?): Bundle {
        log.info("Confirm credentials for account $account")

        // Add an intent to launch the log-in screen.
        val brandingUtils = GlobalContext.get().get(BrandingUtils::class, null, null) as BrandingUtils
        val intent = LoginActivity.createIntent(context, options).apply {
            putExtra("mailboxNumber", account.name)
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }

        return Bundle(1).apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    // We do not support extended properties for accounts
    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle {
        // Always throws; callers never get a bundle back.
        throw UnsupportedOperationException()
    }

    /**
     * A token is never returned directly, even if one is cached; the login activity gets a new one
     * and replies through the response extra.
     */
    override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account, authTokenType: String,
                              options: Bundle?): Bundle {
        log.info("getAuthToken for account $account")

        val voicemailPrefs = GlobalContext.get().get(VoicemailPrefs::class, null, null) as VoicemailPrefs
        voicemailPrefs.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ServiceProviderID")

        // Create an Intent to launch the login activity, which retrieves a new token.
        val brandingUtils = GlobalContext.get().get(BrandingUtils::class, null, null) as BrandingUtils
        val intent = LoginActivity.createIntent(context, options).apply {
            putExtra("mailboxNumber", account.name)
            putExtra("authtokenType", authTokenType)
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }

        return Bundle(1).apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    // Return a text string describing the type of authentication we are using - this is
    // displayed in system settings.
    override fun getAuthTokenLabel(authTokenType: String): String {
        log.info("getAuthTokenLabel for $authTokenType")

        val brandingUtils = GlobalContext.get().get(BrandingUtils::class, null, null) as BrandingUtils
        return brandingUtils.resources.getString(R.string.BRAND_ACCOUNT_TYPE_LABEL)
    }

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    // We do not support checking for extended account features
    override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<String>):
            Bundle {
        // Reports false for every feature list, including an empty one.
        return Bundle().apply {
            putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
        }
    }

    /**
     * This login intent does not add REORDER_TO_FRONT, unlike the other login intents here.
     */
    override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String?,
                                   options: Bundle?): Bundle {
        log.info("updateCredentials for $account")

        // Launch the login activity to get the new credentials.
        val intent = LoginActivity.createIntent(context, options).apply {
            putExtra("mailboxNumber", account.name)
            putExtra("authtokenType", authTokenType)
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        }

        return Bundle(1).apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    companion object {
        private val log = TaggedLogger(AccountAuthenticator::class.java)
        var instance: AccountAuthenticator? = null
    }
}
