package com.jetbrains.codeWithMe.cms

import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * The root certificates a lobby's signing certificate must be issued by.
 */
class CmsCertificateSource private constructor(val rootCertificates: List<X509Certificate>) {
  companion object {
    /** The test root certificate, which signs the test lobby's signing certificate. */
    fun testCertificates(): CmsCertificateSource = CmsCertificateSource(
      CmsCertificateSource::class.java.getResourceAsStream("test-lobby-root.pem")!!.use { stream ->
        CertificateFactory.getInstance("X.509").generateCertificates(stream).map { it as X509Certificate }
      }
    )

    /** No production certificate ships here, so this source trusts nothing and every signed reply is refused. */
    fun productionCertificates(): CmsCertificateSource = CmsCertificateSource(emptyList())
  }
}
