/*
 * Per-session public lobby configuration holding the session URL, host fingerprint and update
 * token, with no authorization headers.
 */
package com.intellij.cwm.connection.lobby

internal class PublicLobbyServerSessionClientConfiguration(
  override val apiBaseUrl: String,
  override val hostFingerprint: String,
  override val sessionUpdateToken: String,
) : HostLobbyServerClientConfiguration, LobbyServerSessionClientConfigurations {
  override fun getAuthorizationHeaders(): Map<String, String>? = null
}
