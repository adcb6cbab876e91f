package com.jetbrains.codeWithMe.lobby

import java.net.URI
import kotlinx.serialization.Serializable

/**
 * What a lobby says about itself: the base URL it serves under and, when it hands its hosts on, the lobby to ask
 * next.
 */
@Serializable
data class ServerInfoResponse(
  @Serializable(with = UriAsStringSerializer::class)
  val baseUrl: URI,
  val nextServer: String? = null,
)
