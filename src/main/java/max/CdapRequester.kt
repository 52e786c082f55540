package max

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import okhttp3.Request

/**
 * Base of the CDAP requests: sends a GET to the branded CDAP server (BRAND_CDAP_URL) plus the
 * subclass's endpoint and returns the response text.
 */
abstract class CdapRequester(
    protected val context: Context,
    @JvmField val client: OkHttpRequestCall,
    protected val localBroadcastManager: LocalBroadcastManager,
    protected val cdapRepository: VoicemailPrefs
) {
    abstract val endpoint: String

    fun getUrl(): String = context.getString(R.string.BRAND_CDAP_URL) + endpoint

    /**
     * Blocking; any status other than 200 throws InvalidInputException. A missing body gives "".
     */
    @Throws(InvalidInputException::class)
    fun sendRequest(): String {
        val request = Request.Builder().url(getUrl()).build()
        client.execute(request).use { response ->
            LOG.info("Execute returned from " + getUrl())
            if (response.code != 200) {
                throw InvalidInputException("Server returned error response " + response.code)
            }
            return response.body?.string() ?: ""
        }
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(CdapRequester::class.java)
    }
}
