package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.ClientJoinedEvent
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.HeartbeatRequest
import com.jetbrains.codeWithMe.lobby.HeartbeatResponse
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import com.jetbrains.codeWithMe.cms.FeatureFlags
import java.net.URI

/**
 * Represents a lobby server client.
 */
interface LobbyServerClient {
  /**
   * Returns server info response.
   *
   * @return server info response
   */
  fun serverInfo(): ServerInfoResponse

  /**
   * Base URI the client's API requests are sent to.
   */
  val apiBaseUrl: URI

  /**
   * Creates session as a host.
   *
   * @param request request
   * @return the created session
   */
  fun createSession(request: CreateSessionRequest): LobbyServerSession

  /**
   * Polls a lobby and retrieves a list of recently connected clients
   * who want to join this shared project via Code With Me Lobby.
   *
   * @param listenForClientConnectionEndpoint endpoint to receive new incoming client information
   * @param hostFingerprint fingerprint of the host to register
   * @param sessionUpdateToken session update token to authorize
   * @return the list of newly connected clients
   */
  fun pollForConnectedClients(listenForClientConnectionEndpoint: URI, hostFingerprint: String, sessionUpdateToken: String?): List<ClientJoinedEvent>

  /** Heartbeating API Request */
  fun heartbeat(request: HeartbeatRequest): Pair<HeartbeatResponse, FeatureFlags>
}
