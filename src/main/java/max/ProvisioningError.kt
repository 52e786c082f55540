package max

import org.koin.core.context.GlobalContext

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.annotation.StringRes

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Each constant carries the message shown for it. handleInternal returns true when nothing further
 * is needed.
 */
internal enum class ProvisioningError(@StringRes val errorStringRes: Int) : KoinComponent {

    /** Action to take when client has a bad class of service.  */
    BadCos(R.string.ERROR_NOT_CONFIGURED) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, BadCOS")
            // Because this resolves BadCos's own resource, BadSubscriberType also stores the
            // ERROR_NOT_CONFIGURED text when it delegates here. The two constants declare the same
            // resource, so the stored text matches either way.
            val errorMessage = context.getString(errorStringRes)
            AccountTypes.putString(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage",
                errorMessage
            )
            return true
        }
    },

    /** Action to take when server cannot process the request.  */
    InternalError(R.string.ERROR_SERVER_ERROR) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, InternalError")
            // Returning false tells the caller that other provisioning errors should still be
            // raised. FailedGet and MissingConfigItem pass this result straight on.
            return false
        }
    },

    /** When trying to login with an empty username via PPS.  */
    MissingUsername(R.string.ERROR_NO_USERNAME) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, MissingUsername")
            // Delegating means an empty username also invalidates the stored auth token and
            // reports PPS_AUTH_ERROR. The log then shows both this entry and the AuthFailed entry.
            return AuthFailed.handleInternal(context, number)
        }
    },

    /** When trying to login with an empty password via PPS.  */
    MissingParameter(R.string.ERROR_NO_PASSWORD) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, MissingParameter")
            // This only returns true. Unlike MissingUsername, the stored token is left in place
            // and nothing is reported.
            return true
        }
    },

    /**
     * Server could not retrieve the requested data; handled as an internal
     * error.
     */
    FailedGet(R.string.ERROR_SERVER_ERROR) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, FailedGet")
            return InternalError.handleInternal(context, number)
        }
    },

    /**
     * Server does not give a particular config item; handled as an internal
     * error.
     */
    MissingConfigItem(R.string.ERROR_SERVER_ERROR) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, MissingConfigItem")
            return InternalError.handleInternal(context, number)
        }
    },

    /**
     * PPS retried authentication too many times.
     */
    RetryExceeded(R.string.ERROR_RETRY_LIMIT_EXCEEDED) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, RetryExceeded")
            return AuthFailed.handleInternal(context, number)
        }
    },

    /** Action to take when subscriber has been blocked.  */
    SubscriberBlocked(R.string.ERROR_ACCOUNT_BLOCKED) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, SubscriberBlocked")
            return AuthFailed.handleInternal(context, number)
        }
    },

    /** Action to take when user credentials are bad.  */
    AuthFailed(R.string.ERROR_BAD_CREDENTIALS) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, AuthFailed")

            val type = AccountTypes.ACCOUNT_TYPE

            // The credentials have been rejected - the stored auth token is
            // therefore of no use, so invalidate it.
            val account = Account(number, type)
            // The account is looked up by subscriber number and ACCOUNT_TYPE, so the number passed
            // in must be the one the account was stored under.
            val am = AccountManager.get(context)
            am.invalidateAuthToken(type, am.peekAuthToken(account, type))

            val authReporter: PpsAuthReporter = get()
            authReporter.requirePassword(
                number,
                false,
                PpsAuthReporter.Reason.PPS_AUTH_ERROR
            )

            return true
        }
    },

    /**
     * Action to take when a user tries to provision a client that CPServer
     * does not support.
     */
    BadSubscriberType(R.string.ERROR_NOT_CONFIGURED) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, BadSubscriberType")
            return BadCos.handleInternal(context, number)
        }
    },
    ClientOutOfDate(R.string.notification_body_upgrade) {
        override fun handleInternal(context: Context, number: String): Boolean {
            log.info("handleInternal, ClientOutOfDate")

            val notifyService: NotifyService = get()
            notifyService.showUpgradeNotification(number)
            return true
        }
    };

    /**
     * Handle a provisioning error.
     *
     * @param number Subscriber number
     *
     * @return true if no more action is needed, false if other provisioning
     * errors should be raised
     */
    abstract fun handleInternal(context: Context, number: String): Boolean

    /**
     * The get() calls in AuthFailed and ClientOutOfDate resolve through this container, not a
     * global Koin context.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    companion object {

        private val log = TaggedLogger(
            ProvisioningError::class.java
        )
    }
}
