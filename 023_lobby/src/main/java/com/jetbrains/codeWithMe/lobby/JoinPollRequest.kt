package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A host asking its session's listen endpoint which guests joined since it last asked.
 */
@Serializable
data class JoinPollRequest(
  val hostFingerprint: String,
  val sessionUpdateToken: String? = null,
)

/**
 * The guests that joined since the last poll.
 */
@Serializable
data class JoinPollResponse(
  val events: List<ClientJoinedEvent>,
)

/**
 * One guest that joined: its client id, its name, and the host's side of the session token pair made for it
 * (a CMS-signed [SessionToken], Base64).
 */
@Serializable
data class ClientJoinedEvent(
  val clientId: String,
  val clientMoniker: HideableString? = null,
  val clientPlatform: CodeWithMePlatform? = null,
  val sessionToken: String? = null,
)
