/*
 * Lobby request reporting a client connection through the session's clientConnected endpoint,
 * posting the ClientConnectedRequest body as JSON.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.ClientConnectedRequest
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import java.net.URI

class ClientConnectedLobbyRequest(sessionUrl: URI, request: ClientConnectedRequest) : LobbyRequest() {
  override val kind: LobbyRequestKind = LobbyRequestKind.CLIENT_CONNECTED
  override val method: HTTPMethod = HTTPMethod.POST
  /**
   * The path is appended to sessionUrl as is, so a URL ending in "/" gives a doubled slash.
   */
  override val url: String = "${sessionUrl}/clientConnected"

  /**
   * Encoded once at construction, so serialization errors surface in the constructor.
   */
  override val requestString = lobbyModelClientJsonFormat.encodeToString(ClientConnectedRequest.serializer(), request)
}
