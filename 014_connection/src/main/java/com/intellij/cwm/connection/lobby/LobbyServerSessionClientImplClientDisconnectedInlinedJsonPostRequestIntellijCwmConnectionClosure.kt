/*
 * Wraps a Json instance held as Any and decodes response text into LobbyServerApi.EmptyResponse; a
 * non-Json receiver fails with ClassCastException.
 */
package com.intellij.cwm.connection.lobby

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class LobbyServerSessionClientImplClientDisconnectedInlinedJsonPostRequestIntellijCwmConnectionClosure(private val receiver: Any) : (String) -> Any {
  override operator fun invoke(text: String): Any =
    (receiver as Json).decodeFromString<LobbyServerApi.EmptyResponse>(text)
}
