/*
 * Carries the details a host sends to create a session: build, fingerprint, platform, project and
 * user names, how peers can reach it, and optional settings.
 */
package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be left out of decoded input, so only the five host fields without
 * defaults are required.
 */
@Serializable
data class CreateSessionRequest(
  val hostBuildNumber: String,
  val hostFingerprint: String,
  val hostPlatform: CodeWithMePlatform,

  val sessionId: String? = null,
  val sessionUpdateToken: String? = null,

  val hostProjectName: HideableString,
  val hostUserMoniker: HideableString,
  val hostUseRelay: Boolean = false,
  val hostDirectTcpEndpoints: List<HideableString>? = null,
  val hostPeer2PeerQuicEndpoint: HideableString? = null,
  val hostTurnAllocationInfo: TurnAllocationInfo? = null,
  val enabledHostFeatures: Set<CodeWithMeFeature>? = null,
  val eventsLogging: Boolean? = null,

  val forceRegion: String? = null,
  val metadata: Map<String, String>? = null,
  val licenseKey: String? = null,
  val newUI: Boolean? = null
) {
  /**
   * An empty companion lets extension functions be declared on CreateSessionRequest.Companion.
   */
  companion object
}
