/*
 * Decodes text into JoinResponse through its generated serializer, using the receiver cast to
 * Json; malformed input surfaces as a serialization exception.
 */
package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.JoinResponse
import kotlinx.serialization.json.Json

class LobbyServerSessionClientImplJoinInlinedPostWithErrorResponseHandleClosure(private val receiver: Any) : (String) -> Any {
  override operator fun invoke(text: String): Any =
    (receiver as Json).decodeFromString(JoinResponse.serializer(), text)
}
