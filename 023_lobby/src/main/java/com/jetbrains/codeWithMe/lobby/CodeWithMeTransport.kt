package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * How a guest reached the host; serialized by constant name.
 */
@Serializable
enum class CodeWithMeTransport {
  DirectTcp,
  Peer2PeerQuic,
  Turn,
  WsRelay,
}
