/*
 * Lobby request reporting a client connection through the session's clientConnected2 endpoint,
 * posting the ClientConnectedRequest2 body as JSON.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.ClientConnectedRequest2
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import java.net.URI

class ClientConnected2LobbyRequest(sessionUrl: URI, request: ClientConnectedRequest2) : LobbyRequest() {
  override val kind: LobbyRequestKind = LobbyRequestKind.CLIENT_CONNECTED
  override val method: HTTPMethod = HTTPMethod.POST
  /**
   * The path is appended to sessionUrl as is, so a URL ending in "/" gives a doubled slash.
   */
  override val url: String = "${sessionUrl}/clientConnected2"

  /**
   * Encoded once at construction, so serialization errors surface in the constructor.
   */
  override val requestString = lobbyModelClientJsonFormat.encodeToString(ClientConnectedRequest2.serializer(), request)
}
