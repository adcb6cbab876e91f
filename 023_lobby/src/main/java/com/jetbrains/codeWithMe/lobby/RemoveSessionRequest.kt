package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * The host closing its session.
 */
@Serializable
data class RemoveSessionRequest(
  val hostFingerprint: String,
  val sessionUpdateToken: String? = null,
)
