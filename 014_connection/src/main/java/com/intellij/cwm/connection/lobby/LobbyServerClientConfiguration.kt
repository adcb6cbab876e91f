package com.intellij.cwm.connection.lobby

/**
 * Where a lobby client sends its requests, and the authorization headers it sends with each (none when null).
 */
interface LobbyServerClientConfiguration {
  val apiBaseUrl: String

  fun getAuthorizationHeaders(): Map<String, String>?
}
