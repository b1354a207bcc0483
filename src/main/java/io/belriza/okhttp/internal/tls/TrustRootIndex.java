/*
 * Looks up a certificate that matches a given certificate's issuer and signature.
 */
package io.belriza.okhttp.internal.tls;

import java.security.cert.X509Certificate;

public interface TrustRootIndex {
    X509Certificate findByIssuerAndSignature(X509Certificate x509Certificate);
}
