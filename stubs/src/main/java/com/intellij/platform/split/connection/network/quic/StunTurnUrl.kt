// Stand-in for the host platform.
package com.intellij.platform.split.connection.network.quic

/** A `stun:` or `turn:` URI (RFC 7064, RFC 7065): host, port and, where given, the transport. */
data class StunTurnUrl(val protocol: Protocol, val host: String, val port: Int, val transport: Transport?) {
  enum class Protocol { STUN, TURN }
  enum class Transport { UDP, TCP }

  companion object {
    private val syntax = Regex("""(stun|turn):([^:?\[\]]+|\[[0-9a-fA-F:.]+])(?::(\d{1,5}))?(?:\?transport=(\w+))?""")

    /** The parsed URI, or null when it is not one. */
    fun tryParse(uri: String): StunTurnUrl? {
      val match = syntax.matchEntire(uri.trim()) ?: return null
      val (scheme, host, port, transport) = match.destructured
      return StunTurnUrl(
        Protocol.valueOf(scheme.uppercase()),
        host,
        port.toIntOrNull() ?: 3478,
        if (transport.isEmpty()) null else Transport.entries.firstOrNull { it.name.equals(transport, ignoreCase = true) } ?: return null,
      )
    }
  }
}
