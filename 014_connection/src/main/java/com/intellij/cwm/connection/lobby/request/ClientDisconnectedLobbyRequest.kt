/*
 * Lobby request reporting a client disconnection through the session's clientDisconnected
 * endpoint, posting the ClientDisconnectedRequest body as JSON.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.ClientDisconnectedRequest
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import java.net.URI

class ClientDisconnectedLobbyRequest(sessionUrl: URI, request: ClientDisconnectedRequest) : LobbyRequest() {
  override val kind: LobbyRequestKind = LobbyRequestKind.CLIENT_DISCONNECTED
  override val method: HTTPMethod = HTTPMethod.POST
  /**
   * The path is appended to sessionUrl as is, so a URL ending in "/" gives a doubled slash.
   */
  override val url: String = "${sessionUrl}/clientDisconnected"

  /**
   * Encoded once at construction, so serialization errors surface in the constructor.
   */
  override val requestString = lobbyModelClientJsonFormat.encodeToString(ClientDisconnectedRequest.serializer(), request)
}
