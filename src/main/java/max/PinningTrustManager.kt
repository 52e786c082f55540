package max

import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server only when a certificate in its chain has a public key matching one of the pins.
 */
class PinningTrustManager(private val pins: List<PinBytes>) : X509TrustManager {

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        throw CertificateException("Client certificates are not trusted")
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        for (certificate in chain) {
            if (pins.any { it.matches(certificate) }) {
                return
            }
        }
        throw CertificateException("Certificate not pinned.")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}
