package max

import android.content.Context
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Posts an analytics payload (JSON text, plus an object handed back with the response) to the
 * branded in-house analytics URL, and reports the outcome to the callback.
 */
class AnalyticSender(private val context: Context) {

    interface SenderCallback {
        /** Nothing was sent, because no analytics URL is set. */
        fun onSkipped()

        /** The request could not be made. */
        fun onFailure()

        fun onResponse(response: Response, `object`: Any?)
    }

    fun send(payload: Pair<String, Any?>, callback: SenderCallback) {
        val url = context.getString(R.string.BRAND_IN_HOUSE_ANALYTICS_URL)
        if (url.isBlank()) {
            callback.onSkipped()
            return
        }
        val request = Request.Builder()
            .url(url)
            .post(payload.first.toRequestBody(JSON))
            .build()
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            LOG.warn("Analytics upload failed: $e")
            callback.onFailure()
            return
        }
        response.use { callback.onResponse(it, payload.second) }
    }

    companion object {
        private val LOG = TaggedLogger(AnalyticSender::class.java)
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val client = OkHttpClient()
    }
}
