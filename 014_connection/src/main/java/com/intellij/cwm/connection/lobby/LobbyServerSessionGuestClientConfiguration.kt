/*
 * Supplies the guest base URL and authorization headers for a session client from the token stored
 * for that URL. A stored auth token is sent directly. A one-time token is first exchanged, and the
 * result replaces it in storage, so later calls skip the exchange.
 */
package com.intellij.cwm.connection.lobby

import java.net.URL

internal class LobbyServerSessionGuestClientConfiguration(sessionUrl: URL) : LobbyServerSessionClientConfigurations {

  /**
   * The trimmed URL serves as both the base URL and the storage key, so lookups and stores use the
   * same key.
   */
  override val apiBaseUrl: String = sessionUrl.toTrimmedString()

  override fun getAuthorizationHeaders(): Map<String, String>? {
    return when (val token = CWMSessionTokenStorage.getToken(apiBaseUrl)) {
      // With no stored token, no headers are sent.
      null -> null
      is CWMSessionToken.SessionAuthToken -> mapOf("Authorization" to "${token.type} ${token.token}")
      is CWMSessionToken.OneTimeToken -> {
        // Exchange the one-time token for a session auth token and remember it
        val sessionClient = LobbyServerSessionClientImpl(
          LobbyServerSessionGuestClientConfigurationForAuthorization(URL(apiBaseUrl), token))
        // This is a network call; if it fails, the exception leaves getAuthorizationHeaders and
        // nothing is stored.
        val sessionTokenResponse = sessionClient.getSessionToken(token.token)
        val authToken = CWMSessionToken.SessionAuthToken(
          sessionTokenResponse.sessionAuthTokenValue, sessionTokenResponse.sessionAuthTokenType
        )
        CWMSessionTokenStorage.setToken(apiBaseUrl, authToken)
        // The header value is the type, a space, then the token; for example, type Bearer and
        // token abc give "Bearer abc".
        mapOf("Authorization" to "${authToken.type} ${authToken.token}")
      }
    }
  }
}
