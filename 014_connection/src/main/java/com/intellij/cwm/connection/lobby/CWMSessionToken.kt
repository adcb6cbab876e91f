/*
 * Wraps a token string as either a one-time token or an authorization token whose type defaults to
 * "Bearer".
 */
package com.intellij.cwm.connection.lobby

sealed class CWMSessionToken(val token: String) {
  class OneTimeToken(token: String): CWMSessionToken(token)
  class SessionAuthToken(token: String, val type: String = "Bearer"): CWMSessionToken(token)
}
