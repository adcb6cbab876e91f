// Stand-in for the host platform.
package com.intellij.platform.split.statistics

import java.security.MessageDigest
import java.util.UUID

/** This installation's id, anonymized: a hash of an id made once per run of the host. */
object InstallIdHolder {
  val anonymizedInstallId: String by lazy {
    MessageDigest.getInstance("SHA-256").digest(UUID.randomUUID().toString().toByteArray())
      .joinToString("") { "%02x".format(it) }.take(32)
  }
}
