/*
 * Sends JSON requests to the lobby server and decodes the replies with the shared lobby JSON
 * format. Each method builds a request object against the configured base URL, or against a
 * caller-supplied endpoint when polling, then calls postJson. postJson returns the decoded body
 * paired with a feature-flag checker. createSession uses those flags to mark the session as
 * on-premise and builds a per-session client from configuration derived from the response.
 * heartbeat passes the flags on to the caller, while the polling and server-info methods drop
 * them.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.cwm.connection.lobby.request.ClientPollConnectedLobbyRequest
import com.intellij.cwm.connection.lobby.request.CreateSessionLobbyRequest
import com.intellij.cwm.connection.lobby.request.HeartbeatLobbyRequest
import com.intellij.cwm.connection.lobby.request.ServerInfoLobbyRequest
import com.jetbrains.codeWithMe.lobby.ClientJoinedEvent
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.codeWithMe.lobby.HeartbeatRequest
import com.jetbrains.codeWithMe.lobby.HeartbeatResponse
import com.jetbrains.codeWithMe.lobby.JoinPollRequest
import com.jetbrains.codeWithMe.lobby.JoinPollResponse
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import com.jetbrains.codeWithMe.cms.FeatureFlags
import java.net.URI

internal class LobbyServerClientImpl(
  private val configuration: HostLobbyServerClientConfiguration,
) : LobbyServerClientBase(configuration), LobbyServerClient {

  /**
   * The URI is parsed again on every access, so a malformed configured string throws here, at call
   * time, rather than at construction.
   */
  override val apiBaseUrl: URI
    get() = URI(configuration.apiBaseUrl)

  override fun createSession(request: CreateSessionRequest): LobbyServerSession {
    val lobbyRequest = CreateSessionLobbyRequest(apiBaseUrl, request)
    // postJson yields a pair of the decoded body and the flag checker, which is destructured here.
    val (sessionResponse, onPremiseChecker) = lobbyRequest.postJson<CreateSessionResponse>(lobbyModelClientJsonFormat::decodeFromString)
    val sessionClientConfiguration = configuration.getSessionClientConfiguration(sessionResponse)
    // The arguments are positional, so their order must match the LobbyServerSession constructor;
    // the owner token and session id are copied from the response.
    return LobbyServerSession(
      sessionResponse,
      LobbyServerSessionClientImpl(sessionClientConfiguration),
      onPremiseChecker.isEnabled("CodeWithMeOnPremisesLobby"),
      sessionResponse.sessionOwnerToken,
      sessionResponse.sessionId
    )
  }

  override fun heartbeat(request: HeartbeatRequest): Pair<HeartbeatResponse, FeatureFlags> {
    // The flags are returned along with the body rather than being discarded.
    return HeartbeatLobbyRequest(apiBaseUrl, request).postJson(lobbyModelClientJsonFormat::decodeFromString)
  }

  override fun pollForConnectedClients(
    listenForClientConnectionEndpoint: URI,
    hostFingerprint: String,
    sessionUpdateToken: String?
  ): List<ClientJoinedEvent> {
    // The request goes to the endpoint passed in, not to apiBaseUrl; sessionUpdateToken may be
    // null.
    val lobbyRequest = ClientPollConnectedLobbyRequest(listenForClientConnectionEndpoint, JoinPollRequest(hostFingerprint, sessionUpdateToken))
    // The feature flags from this reply are ignored.
    val (response, _) = lobbyRequest.postJson<JoinPollResponse>(lobbyModelClientJsonFormat::decodeFromString)
    return response.events
  }

  override fun serverInfo(): ServerInfoResponse {
    val request = ServerInfoLobbyRequest(apiBaseUrl)
    // Only the decoded body is kept; .first drops the flags.
    return request.postJson<ServerInfoResponse>(lobbyModelClientJsonFormat::decodeFromString).first
  }
}
