/*
 * Lobby request that polls whether a client has connected, posting a JoinPollRequest as JSON to a
 * listen endpoint.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.JoinPollRequest
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import java.net.URI

class ClientPollConnectedLobbyRequest(listenEndpointUrl: URI, request: JoinPollRequest) : LobbyRequest() {
  override val kind: LobbyRequestKind = LobbyRequestKind.CLIENT_POLL_CONNECTED
  override val method: HTTPMethod = HTTPMethod.POST
  /**
   * The listen endpoint is used unchanged, with no path appended, unlike the session-based
   * requests.
   */
  override val url: String = listenEndpointUrl.toString()

  /**
   * Encoded once at construction, so serialization errors surface in the constructor.
   */
  override val requestString = lobbyModelClientJsonFormat.encodeToString(JoinPollRequest.serializer(), request)
}
