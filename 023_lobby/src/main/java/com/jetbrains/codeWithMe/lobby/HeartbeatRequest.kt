package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A host's sign of life for its session, authorized by the session's update token.
 */
@Serializable
data class HeartbeatRequest(
  val sessionId: String,
  val hostFingerprint: String,
  val sessionUpdateToken: String? = null,
)

/**
 * When the lobby wants the next heartbeat.
 */
@Serializable
data class HeartbeatResponse(
  val nextHeartbeatIntervalMs: Int? = null,
)
