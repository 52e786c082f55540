/*
 * Returns a host's certificate chain as X509 certificates, first passed through the owner's chain
 * cleaner when one is set.
 */
package max

import java.security.cert.Certificate
import java.security.cert.X509Certificate

class CertificateChainProvider(
    private val owner: TrustChainOwner,
    private val certificates: List<Certificate>,
    private val host: String,
) {
     fun getCertificates(): List<X509Certificate> {
        return  (owner.chainCleaner?.clean(certificates, host) ?: certificates)
            .map { it as X509Certificate }
    }
}
