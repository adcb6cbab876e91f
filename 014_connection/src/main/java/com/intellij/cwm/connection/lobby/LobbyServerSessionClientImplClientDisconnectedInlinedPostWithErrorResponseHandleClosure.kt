/*
 * Parses text as LobbyServerApi.EmptyResponse with the receiver, which is cast to Json on each
 * call, so any other type throws ClassCastException.
 */
package com.intellij.cwm.connection.lobby

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class LobbyServerSessionClientImplClientDisconnectedInlinedPostWithErrorResponseHandleClosure(private val receiver: Any) : (String) -> Any {
  override operator fun invoke(text: String): Any =
    (receiver as Json).decodeFromString<LobbyServerApi.EmptyResponse>(text)
}
