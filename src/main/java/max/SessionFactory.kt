package max

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Builds the OkHttpClient for one HTTP interface. Certificates are pinned only where the
 * interface gives pinned keys and SSL reporting is on; the callers report the pinning outcome
 * of each request themselves.
 */
class SessionFactory(private val params: BrandingParams) {

    /**
     * Timeouts are in milliseconds; a null timeout keeps OkHttp's default.
     */
    fun build(enableSslReporting: Boolean, connectTimeout: Long?, readTimeout: Long?): OkHttpClient {
        val builder = OkHttpClient.Builder()
        if (connectTimeout != null) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        }
        if (readTimeout != null) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        }
        val pins = params.pinnedKeys
        if (enableSslReporting && pins != null) {
            val pinner = CertificatePinner.Builder()
            for ((host, keys) in pins) {
                pinner.add(host, *keys.toTypedArray())
            }
            builder.certificatePinner(pinner.build())
        }
        return builder.build()
    }
}
