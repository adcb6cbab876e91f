/*
 * Describes a POST to the server URL plus /heartbeat that carries the HeartbeatRequest as a JSON
 * body.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.HeartbeatRequest
import java.net.URI

class HeartbeatLobbyRequest(
  serverUrl: URI,
  request: HeartbeatRequest,
) : LobbyRequest() {
  override val kind = LobbyRequestKind.HEARTBEAT
  override val url = "$serverUrl/heartbeat"
  override val method = HTTPMethod.POST
  /**
   * The body is encoded once, when this object is constructed.
   */
  override val requestString = request.convertToRequestString()
}
