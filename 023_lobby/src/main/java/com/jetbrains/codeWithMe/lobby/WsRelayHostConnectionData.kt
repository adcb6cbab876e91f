package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * Where the host connects to the lobby's WebSocket relay when guests can't reach it directly, and the token it
 * connects with.
 */
@Serializable
data class WsRelayHostConnectionData(
  val url: String,
  val token: HideableString,
)
