package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * The relayed address the host was given by a TURN server, and that server, so guests can reach the host through it.
 */
@Serializable
data class TurnAllocationInfo(
  val turnServer: StunTurnServer,
  val relayedEndpoint: HideableString,
)
