/*
 * Sorts STUN/TURN server entries by whether they carry credentials and keeps only UDP or
 * unspecified-transport entries of the matching protocol.
 */
package com.intellij.cwm.connection.network

import com.intellij.platform.split.connection.network.quic.StunTurnUrl
import com.jetbrains.codeWithMe.lobby.StunTurnServer

internal object CwmStunUtil {

  /**
   * Entries whose uri fails StunTurnUrl.tryParse are dropped, and the result holds parsed URLs
   * rather than the original servers.
   */
  fun filterSimpleStunServers(servers: List<StunTurnServer>): List<StunTurnUrl> {
    return servers
      // Keep only servers without credentials
      .filter { it.password == null && it.username == null }
      .mapNotNull { StunTurnUrl.tryParse(it.uri) }
      // We only support UDP
      .filter { it.protocol == StunTurnUrl.Protocol.STUN && (it.transport == StunTurnUrl.Transport.UDP || it.transport == null) }
  }

  fun filterTurnServers(servers: List<StunTurnServer>): List<StunTurnServer> {
    return servers
      // Keep only servers with credentials
      .filter { it.password != null && it.username != null }
      // We only support UDP
      .filter {
        val url = StunTurnUrl.tryParse(it.uri)
        // A null url fails the protocol test, so unparseable entries are excluded while kept
        // entries remain StunTurnServer objects with credentials.
        url?.protocol == StunTurnUrl.Protocol.TURN && (url?.transport == StunTurnUrl.Transport.UDP || url?.transport == null)
      }
  }
}
