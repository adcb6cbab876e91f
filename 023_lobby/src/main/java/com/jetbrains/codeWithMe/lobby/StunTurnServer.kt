package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A STUN or TURN server the lobby offers: its `stun:`/`turn:` URI and, for TURN, the credentials.
 */
@Serializable
data class StunTurnServer(
  val uri: String,
  val username: String? = null,
  val password: String? = null,
)
