/*
 * Accepts a server chain only when some certificate's public key hashes to a configured pin, after
 * checking that each certificate before that one is signed by the next; client chains are always
 * refused.
 */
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
        // With [leaf, intermediate, root] and the intermediate pinned, the first match is index 1,
        // so one check runs: leaf signed by intermediate.
        for ((index, certificate) in chain.withIndex()) {
            if (pins.any { it.matches(certificate) }) {
                verifyChainTo(chain, index)
                return
            }
        }
        throw CertificateException("Certificate not pinned.")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()

    private fun verifyChainTo(chain: Array<X509Certificate>, pinnedIndex: Int) {
        // A pinned leaf (index 0) runs no checks; any failure from verify is rethrown as a
        // CertificateException.
        for (i in 0 until pinnedIndex) {
            try {
                chain[i].verify(chain[i + 1].publicKey)
            } catch (e: Exception) {
                throw CertificateException("Certificate chain signature invalid.", e)
            }
        }
    }
}
