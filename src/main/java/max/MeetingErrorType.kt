/*
 * Lists meeting failure kinds, each tied to the string resource shown to the user. Several kinds
 * share the generic unknown message, and INVALID_TOKEN reuses the server message. showError shows
 * that message as a toast, or a network error instead when there is no connection. fromErrorCode
 * maps numeric error codes to a kind.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.content.Context
import androidx.annotation.StringRes
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

enum class MeetingErrorType(
    @StringRes val messageRes: Int
) : KoinComponent {
    BACK_LEVEL_USER(R.string.meeting_error_backlevel),
    SERVER(R.string.meeting_error_server),
    CANCELLED(R.string.meeting_error_cancelled),
    UNKNOWN_CALL(R.string.meeting_error_unknown),
    NOT_AUTHENTICATED(R.string.meeting_error_unknown),
    USER_REJECTED(R.string.meeting_error_uplift_rejected),
    ZOOM_SDK_ERROR(R.string.meeting_error_unknown),
    ZOOM_SSL_ERROR(R.string.error_dialog_ssl_pinning_failure),
    ZOOM_TIMEOUT(R.string.meeting_error_zoom_timeout),
    INVALID_MEETING_OPTIONS(R.string.meeting_error_invalid_options),
    SCHEDULE_MEETING_ERROR(R.string.meeting_error_schedule_failure),
    START_DATE_IN_THE_PAST(R.string.meeting_error_date_in_the_past),
    UNEXPECTED_LOGOUT(R.string.meeting_error_unknown),
    NOT_PERMITTED(R.string.meeting_error_unknown),
    ACCESSION_LOGGED_OUT(R.string.meeting_error_unknown),
    INVALID_TOKEN(R.string.meeting_error_server),
    MEETING_PROCESSOR_IS_NULL(R.string.meeting_error_null_meeting_processor),
    UNKNOWN(R.string.meeting_error_unknown),
    NATIVE_UPLIFT_CANCELLED(R.string.meeting_error_upliftee_cancelled);

    fun showError(context: Context) {
        val toaster = Toaster(context)

        // The network repository is fetched from the global Koin context on every call, so the
        // check reflects the current connection state.
        val networkMonitor: NetworkRepository = GlobalContext.get().get(NetworkRepository::class, null, null)

        // Without a network connection the specific error is replaced by a generic network error
        if (networkMonitor.isConnected()) {
            toaster.showToastById(messageRes)
        } else {
            toaster.showToastById(R.string.ERROR_NETWORK_ERROR)
        }
    }

    override fun getKoin(): Koin = GlobalContext.get()

    companion object {
        // Only four codes are recognized. For example, 112 and 1006 both give INVALID_TOKEN, 300
        // gives INVALID_MEETING_OPTIONS and 5003 gives ZOOM_TIMEOUT. Any other value, such as 0 or
        // 404, falls to ZOOM_SDK_ERROR and shows the unknown message.
        fun fromErrorCode(errorCode: Int) = when (errorCode) {
            300 -> INVALID_MEETING_OPTIONS
            112,
            1006 -> INVALID_TOKEN
            5003 -> ZOOM_TIMEOUT
            else -> ZOOM_SDK_ERROR
        }
    }
}
