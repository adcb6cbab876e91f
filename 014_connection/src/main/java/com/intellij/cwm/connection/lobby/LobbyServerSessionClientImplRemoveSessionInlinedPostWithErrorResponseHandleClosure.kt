/*
 * Casts the receiver to Json on each call and decodes the text into LobbyServerApi.EmptyResponse,
 * so only JSON that matches that type succeeds.
 */
package com.intellij.cwm.connection.lobby

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class LobbyServerSessionClientImplRemoveSessionInlinedPostWithErrorResponseHandleClosure(private val receiver: Any) : (String) -> Any {
  override operator fun invoke(text: String): Any =
    (receiver as Json).decodeFromString<LobbyServerApi.EmptyResponse>(text)
}
