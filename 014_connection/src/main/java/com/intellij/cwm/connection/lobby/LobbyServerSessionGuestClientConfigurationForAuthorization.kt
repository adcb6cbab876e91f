/*
 * Configures a session client that authenticates by sending the one-time token in a CWMOneTime
 * header instead of Authorization.
 */
package com.intellij.cwm.connection.lobby

import java.net.URL

internal class LobbyServerSessionGuestClientConfigurationForAuthorization(
  sessionUrl: URL,
  val oneTimeToken: CWMSessionToken.OneTimeToken
) : LobbyServerSessionClientConfigurations {

  override val apiBaseUrl: String = sessionUrl.toTrimmedString()

  override fun getAuthorizationHeaders(): Map<String, String> = mapOf("CWMOneTime" to oneTimeToken.token)
}
