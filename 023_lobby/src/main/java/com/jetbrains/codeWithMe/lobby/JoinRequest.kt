package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A guest joining a session.
 */
@Serializable
data class JoinRequest(
  val clientBuildNumber: String,
  val clientPlatform: CodeWithMePlatform,
  val clientMoniker: HideableString? = null,
)

/**
 * The guest's client id, the host's build, the guest's side of the session token pair (a CMS-signed
 * [SessionToken], Base64) and the STUN/TURN servers it may use to reach the host.
 */
@Serializable
data class JoinResponse(
  val clientId: String,
  val hostBuildNumber: String,
  val sessionToken: String,
  val stunTurnServers: List<StunTurnServer> = emptyList(),
)
