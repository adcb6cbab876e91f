/*
 * Public-server lobby configuration that sends no authorization headers and turns each
 * create-session response into a per-session configuration.
 */
package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.CreateSessionResponse

internal class PublicLobbyServerClientConfiguration(
  override val apiBaseUrl: String,
  override val hostFingerprint: String,
) : HostLobbyServerClientConfiguration {
  override fun getAuthorizationHeaders(): Map<String, String>? = null
  /**
   * Only the per-session configuration carries an update token, so reading it here throws.
   */
  override val sessionUpdateToken: String
    get() = throw UnsupportedOperationException()

  /**
   * Trailing slashes are trimmed, so base "api/" with session id "abc" gives "api/abc"; a response
   * without an update token throws.
   */
  override fun getSessionClientConfiguration(createSessionResponse: CreateSessionResponse): LobbyServerSessionClientConfigurations =
    PublicLobbyServerSessionClientConfiguration(
      "${apiBaseUrl.trimEnd('/')}/${createSessionResponse.sessionId}",
      hostFingerprint,
      createSessionResponse.sessionUpdateToken!!,
    )
}
