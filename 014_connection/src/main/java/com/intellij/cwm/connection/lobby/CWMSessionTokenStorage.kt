/*
 * Keeps at most one token per URL string in memory, a later set replacing the earlier one.
 */
package com.intellij.cwm.connection.lobby

internal object CWMSessionTokenStorage {
  private val tokens = mutableMapOf<String, CWMSessionToken>()

  /**
   * Null when no token was ever set for this exact URL string.
   */
  fun getToken(url: String): CWMSessionToken? = tokens[url]

  fun setToken(url: String, token: CWMSessionToken) {
    tokens[url] = token
  }
}
