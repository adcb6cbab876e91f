/*
 * Describes a GET to the session URL with /authorize appended. It has no JSON body and instead
 * presents the one-time token in the Authorization header.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import java.net.URI

class GetSessionTokenLobbyRequest(
  sessionUrl: URI,
  oneTimeToken: String,
) : LobbyRequest() {
  override val kind = LobbyRequestKind.GET_SESSION_TOKEN
  override val method = HTTPMethod.GET
  override val url = "${sessionUrl}/authorize"
  override val additionalHeaders: Map<String, String> = mapOf("Authorization" to "CWMOneTime $oneTimeToken")
  override val requestString: String? = null
}
