package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A guest asking about a session before it joins.
 */
@Serializable
data class SessionInfoRequest(
  val clientBuildNumber: String,
)

/**
 * The session's host and how many guests are connected to it.
 */
@Serializable
data class SessionInfoResponse(
  val hostBuildNumber: String,
  val hostPlatform: CodeWithMePlatform,
  val hostProjectName: HideableString,
  val hostUserMoniker: HideableString,
  val connectedClients: Int = 0,
)
