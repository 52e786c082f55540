/*
 * Finds the certificate that issued a given X509 certificate.
 */
package max;

import java.security.cert.X509Certificate;

public interface IssuerLookup {
    X509Certificate findIssuer(X509Certificate certificate);
}
