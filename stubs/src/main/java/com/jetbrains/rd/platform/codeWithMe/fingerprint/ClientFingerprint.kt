// Stand-in for the host platform: what identifies a client's session with a host.
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import java.net.URI

/** The join link of a session, the host's name and when the session began. */
data class ClientFingerprint(val link: String, val hostName: String, val createdAt: Long) {
  companion object {
    fun from(link: URI?, hostName: String): ClientFingerprint = ClientFingerprint(link.toString(), hostName, System.currentTimeMillis())
  }
}
