/*
 * Describes a DELETE on the session URL that carries the RemoveSessionRequest as a JSON body, and
 * lists 404 as a tolerated HTTP error code.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.RemoveSessionRequest
import java.net.URI

class RemoveSessionLobbyRequest(
  sessionUrl: URI,
  request: RemoveSessionRequest,
) : LobbyRequest() {
  override val kind = LobbyRequestKind.REMOVE_SESSION
  override val url = "${sessionUrl}"
  override val method = HTTPMethod.DELETE
  override val requestString = request.convertToRequestString()
  // a session that is already gone is not an error
  override val allowedHttpErrorCodes = listOf(404)
}
