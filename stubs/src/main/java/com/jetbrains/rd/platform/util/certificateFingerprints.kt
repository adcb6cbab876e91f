// Stand-in for the host platform.
@file:JvmName("CertificateFingerprints")
package com.jetbrains.rd.platform.util

import java.security.MessageDigest
import java.security.cert.X509Certificate

/** The SHA3-256 digest of the certificate's encoded form, as hex. */
fun X509Certificate.getSha3Fingerprint(): String =
  MessageDigest.getInstance("SHA3-256").digest(encoded).joinToString("") { "%02x".format(it) }
