package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * The host reporting a guest that left, how long it stayed and why it left.
 */
@Serializable
data class ClientDisconnectedRequest(
  val hostFingerprint: String,
  val sessionUpdateToken: String? = null,
  val transport: CodeWithMeTransport,
  val connectionTimeMs: Long,
  val disconnectReason: String,
  val connectionClientId: String,
  val clientMoniker: HideableString? = null,
)

/**
 * [ClientDisconnectedRequest] with the disconnected user's account subject.
 */
@Serializable
data class ClientDisconnectedRequest2(
  val hostFingerprint: String,
  val sessionUpdateToken: String? = null,
  val transport: CodeWithMeTransport,
  val connectionTimeMs: Long,
  val disconnectReason: String,
  val connectionClientId: String,
  val clientMoniker: HideableString? = null,
  val userSubject: HideableString? = null,
)
