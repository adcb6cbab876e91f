/*
 * Turns response text into a SessionAuthTokenResponse using the receiver cast to Json, and returns
 * that type directly rather than Any like the sibling decoders.
 */
package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.SessionAuthTokenResponse
import kotlinx.serialization.json.Json

internal class LobbyServerSessionClientImplSessionTokenResponseParser(private val receiver: Any) : (String) -> SessionAuthTokenResponse {
  override operator fun invoke(text: String): SessionAuthTokenResponse =
    (receiver as Json).decodeFromString(SessionAuthTokenResponse.serializer(), text)
}
