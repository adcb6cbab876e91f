/*
 * Lobby request that creates a session, posting a CreateSessionRequest as JSON to the server's
 * createSession endpoint.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import java.net.URI

class CreateSessionLobbyRequest(serverUrl: URI, request: CreateSessionRequest) : LobbyRequest() {
  override val kind: LobbyRequestKind = LobbyRequestKind.CREATE_SESSION
  override val method: HTTPMethod = HTTPMethod.POST
  /**
   * The path is appended to serverUrl as is, so a URL ending in "/" gives a doubled slash.
   */
  override val url: String = "${serverUrl}/createSession"

  /**
   * Encoded once at construction, so serialization errors surface in the constructor.
   */
  override val requestString = lobbyModelClientJsonFormat.encodeToString(CreateSessionRequest.serializer(), request)
}
