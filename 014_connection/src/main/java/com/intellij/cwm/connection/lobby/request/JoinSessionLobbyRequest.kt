/*
 * Describes a POST to the session URL itself, with no suffix, carrying the JoinRequest encoded as
 * JSON.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.JoinRequest
import java.net.URI

class JoinSessionLobbyRequest(
  sessionUrl: URI,
  request: JoinRequest,
) : LobbyRequest() {
  override val kind = LobbyRequestKind.JOIN_SESSION
  override val method = HTTPMethod.POST
  /**
   * The template only turns the URI into its string form.
   */
  override val url = "$sessionUrl"
  override val requestString = request.convertToRequestString()
}
