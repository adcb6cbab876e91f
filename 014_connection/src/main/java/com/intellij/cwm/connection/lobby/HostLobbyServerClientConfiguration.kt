/*
 * Adds the host's session update token and fingerprint to the lobby client configuration.
 */
package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.CreateSessionResponse

interface HostLobbyServerClientConfiguration : LobbyServerClientConfiguration {
  val sessionUpdateToken: String
  val hostFingerprint: String

  /**
   * Callers get UnsupportedOperationException unless an implementation overrides this.
   */
  fun getSessionClientConfiguration(createSessionResponse: CreateSessionResponse): LobbyServerSessionClientConfigurations {
    throw UnsupportedOperationException()
  }
}
