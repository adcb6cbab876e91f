/*
 * Decodes text into SessionInfoResponse with its generated serializer, using the receiver cast to
 * Json, and returns the result typed as Any.
 */
package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.SessionInfoResponse
import kotlinx.serialization.json.Json

class LobbyServerSessionClientImplSessionInfoInlinedPostWithErrorResponseHandleClosure(private val receiver: Any) : (String) -> Any {
  override operator fun invoke(text: String): Any =
    (receiver as Json).decodeFromString(SessionInfoResponse.serializer(), text)
}
