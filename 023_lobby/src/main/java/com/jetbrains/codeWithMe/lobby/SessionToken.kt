package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * One side's token of a session: signed by the lobby, it names the session, the user it was issued to, and a nonce
 * that tells the two sides' tokens apart.
 */
@Serializable
data class SessionToken(
  val sessionId: String,
  val nonce: String? = null,
  val username: String? = null,
  val email: String? = null,
  val organization: String? = null,
)

/**
 * The session token a one-time token was exchanged for, with its authorization scheme.
 */
@Serializable
data class SessionAuthTokenResponse(
  val sessionAuthTokenValue: String,
  val sessionAuthTokenType: String = "Bearer",
)
