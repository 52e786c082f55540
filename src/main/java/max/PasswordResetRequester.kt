/*
 * Asks the server to send a password-reset email for a username by posting a form to the branding
 * login URL with "passwordreset" appended. The HTTP call runs on the IO dispatcher, and the result
 * goes back to the view on the main dispatcher as either a success or a failure callback.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.io.IOException
import okhttp3.FormBody
import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PasswordResetRequester(private val httpClient: OkHttpRequestCall, private val brandingUtils: BrandingUtils) : KoinComponent {
    companion object {
        private val logger = TaggedLogger(PasswordResetRequester::class.java)

        // Characters that are percent-encoded in form fields
        private const val FORM_ENCODE_SET = " \"':;<=>@[]^`{}|/\\?#&!\$(),~"
    }

    suspend fun request(username: String, view: PasswordResetView) {
        // With no login URL, nothing is sent and the view gets no callback.
        val loginUrl = brandingUtils.loginUrl() ?: return
        val url = loginUrl.newBuilder()
        logger.info("Request password reset for username '$username' with login URL: $loginUrl")
        url.addPathSegment("passwordreset")

        // Form-encode the "sub" and "loginUrl" fields (FormBody percent-encodes FORM_ENCODE_SET)
        val post = FormBody.Builder()
            .add("sub", username)
            .add("loginUrl", loginUrl.toString())
            .build()

        val request = Request.Builder()
        request.addHeader("Content-type", "application/x-www-form-urlencoded")
        request.addHeader("User-Agent", (GlobalContext.get().get(DeviceIdentity::class, null, null) as DeviceIdentity).userAgent)
        request.url(url.build())
        request.post(post)
        val requestBuilt = request.build()

        try {
            val result = withContext(Dispatchers.IO) {
                httpClient.execute(requestBuilt)
            }

            // The status code is read before the response is closed, and only the code is used.
            val resultCode = result.code
            result.close()
            logger.info("Password reset email request response code: $resultCode")

            // Only exactly 200 counts as success; any other code, even another 2xx, shows the same
            // failure strings as a network error.
            if (resultCode == 200) {
                withContext(Dispatchers.Main) { view.onPasswordResetSucceeded() }
            } else {
                withContext(Dispatchers.Main) { view.onPasswordResetFailed(R.string.reset_password_via_email_failed_title, R.string.reset_password_via_email_failed_message) }
            }
        } catch (e: IOException) {
            logger.errorWithStack("Password reset email request failed", e)
            withContext(Dispatchers.Main) { view.onPasswordResetFailed(R.string.reset_password_via_email_failed_title, R.string.reset_password_via_email_failed_message) }
        }
    }

    override fun getKoin(): Koin = GlobalContext.get()
}
