package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PasswordResetRequester(private val httpClient: OkHttpRequestCall, private val brandingUtils: BrandingUtils) : KoinComponent {
    companion object {
        private val logger = TaggedLogger(PasswordResetRequester::class.java)

        // Characters that are percent-encoded in form fields
        private const val FORM_ENCODE_SET = " \"':;<=>@[]^`{}|/\\?#&!\$(),~"
    }

    suspend fun request(username: String, view: PasswordResetView) {
        // Without a login URL nothing is sent and the view gets no callback.
        val loginUrl = brandingUtils.loginUrl() ?: return
        val url = loginUrl.f()
        logger.info("Request password reset for username '$username' with login URL: $loginUrl")
        url.a("passwordreset")

        // Form-encode the "sub" and "loginUrl" fields
        val names = ArrayList<String>()
        val values = ArrayList<String>()
        val urlCompanion = b44.l
        names.add(b44.b.a(urlCompanion, "sub", 0, 0, FORM_ENCODE_SET, false, false, true, false, null, 91))
        values.add(b44.b.a(urlCompanion, username, 0, 0, FORM_ENCODE_SET, false, false, true, false, null, 91))
        val loginUrlString = loginUrl.j
        names.add(b44.b.a(urlCompanion, "loginUrl", 0, 0, FORM_ENCODE_SET, false, false, true, false, null, 91))
        values.add(b44.b.a(urlCompanion, loginUrlString, 0, 0, FORM_ENCODE_SET, false, false, true, false, null, 91))
        val post = w34(names, values)

        val request = h44.a()
        request.a("Content-type", "application/x-www-form-urlencoded")
        request.a("User-Agent", (GlobalContext.get().get(DeviceIdentity::class, null, null) as DeviceIdentity).userAgent())
        request.k(url.c())
        request.g(post)
        val requestBuilt = request.b()

        try {
            // The network call runs on the IO dispatcher, and each view callback below switches
            // back to Main.
            val result = withContext(Dispatchers.IO) {
                httpClient.execute(requestBuilt)
            }

            val resultCode = result.p
            logger.info("Password reset email request response code: $resultCode")

            // Only 200 counts as success; any other code, including other 2xx codes, shows the
            // failure message.
            if (resultCode == 200) {
                withContext(Dispatchers.Main) { view.onResetEmailSent() }
            } else {
                withContext(Dispatchers.Main) { view.showError(R.string.reset_password_via_email_failed_title, R.string.reset_password_via_email_failed_message) }
            }
        } catch (e: IOException) {
            logger.errorWithStack("Password reset email request failed", e)
            withContext(Dispatchers.Main) { view.showError(R.string.reset_password_via_email_failed_title, R.string.reset_password_via_email_failed_message) }
        }
    }

    override fun getKoin(): Koin = GlobalContext.get()
}
