/*
 * Describes a POST to the session URL plus /info whose JSON body is the SessionInfoRequest. Unlike
 * the server info request, it sends a body.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.SessionInfoRequest
import java.net.URI

class SessionInfoLobbyRequest(
  sessionUrl: URI,
  request: SessionInfoRequest,
) : LobbyRequest() {
  override val kind = LobbyRequestKind.SESSION_INFO
  override val url = "$sessionUrl/info"
  override val method = HTTPMethod.POST
  override val requestString: String? = request.convertToRequestString()
}
