/*
 * Lists the lobby request types, and each type carries a readable description looked up by key
 * from the common message bundle.
 */
package com.intellij.cwm.connection.lobby.request

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle

/**
 * Each description is fetched once, when the enum class is first initialized, and is then kept as
 * a plain string.
 */
enum class LobbyRequestKind(val description: String) {
  CREATE_SESSION(CodeWithMeCommonBundle.message("lobby.request.session.create.name")),
  JOIN_SESSION(CodeWithMeCommonBundle.message("lobby.request.session.join.name")),
  REMOVE_SESSION(CodeWithMeCommonBundle.message("lobby.request.session.remove.name")),
  SESSION_INFO(CodeWithMeCommonBundle.message("lobby.request.session.info.name")),
  /**
   * GetSessionTokenLobbyRequest uses this kind.
   */
  GET_SESSION_TOKEN(CodeWithMeCommonBundle.message("lobby.request.session.get.token.name")),
  CLIENT_CONNECTED(CodeWithMeCommonBundle.message("lobby.request.client.connected.name")),
  CLIENT_DISCONNECTED(CodeWithMeCommonBundle.message("lobby.request.client.disconnected.name")),
  CLIENT_POLL_CONNECTED(CodeWithMeCommonBundle.message("lobby.request.client.poll.connected.name")),
  SERVER_INFO(CodeWithMeCommonBundle.message("lobby.request.server.info.name")),
  HEARTBEAT(CodeWithMeCommonBundle.message("lobby.request.heartbeat.name"))
}
