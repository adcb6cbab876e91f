/*
 * Bundles a created session's server response, its per-session client, the on-premise flag, and
 * the owner token and id.
 */
package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.codeWithMe.lobby.HideableString

data class LobbyServerSession(
  val sessionResponse: CreateSessionResponse,
  val sessionClient: LobbyServerSessionClient,
  val isOnPremise: Boolean,
  val sessionOwnerToken: HideableString? = null,
  val sessionId: String,
)
