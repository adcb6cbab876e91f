/*
 * Base for lobby HTTP request descriptions. Subclasses supply a kind, url, method and optional
 * JSON body, and may add headers or list tolerated error codes.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import kotlinx.serialization.encodeToString

abstract class LobbyRequest {

  abstract val kind: LobbyRequestKind
  abstract val url: String
  abstract val method: HTTPMethod
  abstract val requestString: String?

  open val allowedHttpErrorCodes: List<Int> = emptyList()
  open val additionalHeaders: Map<String, String> = emptyMap()

  /**
   * The function is reified so that the serializer for the receiver's static type is resolved at
   * each call site.
   */
  protected inline fun <reified TRequest> TRequest.convertToRequestString(): String {
    return lobbyModelClientJsonFormat.encodeToString(this)
  }
}
