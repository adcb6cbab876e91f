/*
 * Holds a created session's data for kotlinx.serialization, with both URI fields encoded as
 * strings through UriAsStringSerializer.
 */
package com.jetbrains.codeWithMe.lobby

import java.net.URI
import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be missing when decoding, but sessionId, both URIs,
 * hostFeaturesToEnable and stunTurnServers must be present.
 */
@Serializable
data class CreateSessionResponse(
  val sessionId: String,
  val sessionUpdateToken: String? = null,
  @Serializable(with = UriAsStringSerializer::class)
  val joinUrl: URI,
  @Serializable(with = UriAsStringSerializer::class)
  val listenForClientConnectionEndpoint: URI,

  val wsRelay: WsRelayHostConnectionData? = null,

  val hostFeaturesToEnable: Set<CodeWithMeFeature>,

  /**
   * If this is not set, its like it is null.
   */
  val jitsiRoomUrl: String? = null,
  val stunTurnServers: List<StunTurnServer>,
  val nextHeartbeatIntervalMs: Int? = null,
  val sessionOwnerToken: HideableString? = null,
) {
  /**
   * The empty companion lets extension functions be declared on CreateSessionResponse.Companion.
   */
  companion object
}
