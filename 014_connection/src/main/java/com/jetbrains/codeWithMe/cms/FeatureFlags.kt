package com.jetbrains.codeWithMe.cms

import java.security.cert.X509Certificate

/**
 * The feature flags a lobby's signed reply carries, with the certificate it was signed with.
 */
class FeatureFlags(certificate: X509Certificate, private val flags: Set<String>) : CertificateInfo(certificate) {
  fun isEnabled(flag: String): Boolean = flag in flags
}
