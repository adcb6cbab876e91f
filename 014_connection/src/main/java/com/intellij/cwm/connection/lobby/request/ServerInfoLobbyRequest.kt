/*
 * Describes a GET to the server URL plus /info that has no body and takes no request model.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.util.net.HTTPMethod
import java.net.URI

class ServerInfoLobbyRequest(
  serverUrl: URI,
) : LobbyRequest() {
  override val kind = LobbyRequestKind.SERVER_INFO
  override val url = "$serverUrl/info"
  override val method = HTTPMethod.GET
  override val requestString: String? = null
}
