package com.jetbrains.codeWithMe.cms

import java.security.cert.X509Certificate

/**
 * The certificate a lobby signed something with.
 */
open class CertificateInfo(private val certificate: X509Certificate) {
  fun certificate(): X509Certificate = certificate
}
