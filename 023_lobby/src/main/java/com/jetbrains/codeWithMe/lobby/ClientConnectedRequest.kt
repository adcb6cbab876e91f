package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * The host reporting a guest that connected to it.
 */
@Serializable
data class ClientConnectedRequest(
  val hostFingerprint: String,
  val sessionUpdateToken: String? = null,
  val transport: CodeWithMeTransport,
  val connectionClientId: String,
  val clientMoniker: HideableString? = null,
)

/**
 * [ClientConnectedRequest] with the connected user's account subject.
 */
@Serializable
data class ClientConnectedRequest2(
  val hostFingerprint: String,
  val sessionUpdateToken: String? = null,
  val transport: CodeWithMeTransport,
  val connectionClientId: String,
  val clientMoniker: HideableString? = null,
  val userSubject: HideableString? = null,
)
