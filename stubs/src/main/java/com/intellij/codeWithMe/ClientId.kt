// Stand-in for the host platform: one local client, the host's own.
package com.intellij.codeWithMe

/** Which client (the local one or a remote guest) an action comes from. */
data class ClientId(val value: String) {
  companion object {
    private val LOCAL = ClientId("Host")

    /** The client of the current thread: here always the local one. */
    val currentOrNull: ClientId? get() = LOCAL
  }
}
