/*
 * Lobby request reporting a client disconnection through the session's clientDisconnected2
 * endpoint, posting the ClientDisconnectedRequest2 body as JSON.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.ClientDisconnectedRequest2
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import java.net.URI

class ClientDisconnected2LobbyRequest(sessionUrl: URI, request: ClientDisconnectedRequest2) : LobbyRequest() {
  override val kind: LobbyRequestKind = LobbyRequestKind.CLIENT_DISCONNECTED
  override val method: HTTPMethod = HTTPMethod.POST
  /**
   * The path is appended to sessionUrl as is, so a URL ending in "/" gives a doubled slash.
   */
  override val url: String = "${sessionUrl}/clientDisconnected2"

  /**
   * Encoded once at construction, so serialization errors surface in the constructor.
   */
  override val requestString = lobbyModelClientJsonFormat.encodeToString(ClientDisconnectedRequest2.serializer(), request)
}
