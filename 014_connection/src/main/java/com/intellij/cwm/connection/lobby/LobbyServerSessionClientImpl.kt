package com.intellij.cwm.connection.lobby

import com.intellij.cwm.connection.lobby.request.ClientConnected2LobbyRequest
import com.intellij.cwm.connection.lobby.request.ClientDisconnected2LobbyRequest
import com.intellij.cwm.connection.lobby.request.GetSessionTokenLobbyRequest
import com.intellij.cwm.connection.lobby.request.JoinSessionLobbyRequest
import com.intellij.cwm.connection.lobby.request.LobbyRequest
import com.intellij.cwm.connection.lobby.request.RemoveSessionLobbyRequest
import com.intellij.cwm.connection.lobby.request.SessionInfoLobbyRequest
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.lobby.ClientConnectedRequest2
import com.jetbrains.codeWithMe.lobby.ClientDisconnectedRequest2
import com.jetbrains.codeWithMe.lobby.CodeWithMeTransport
import com.jetbrains.codeWithMe.lobby.HideableString
import com.jetbrains.codeWithMe.lobby.JoinRequest
import com.jetbrains.codeWithMe.lobby.JoinResponse
import com.jetbrains.codeWithMe.lobby.RemoveSessionRequest
import com.jetbrains.codeWithMe.lobby.SessionAuthTokenResponse
import com.jetbrains.codeWithMe.lobby.SessionInfoRequest
import com.jetbrains.codeWithMe.lobby.SessionInfoResponse
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.net.URI

internal class LobbyServerSessionClientImpl(
  private val configuration: LobbyServerSessionClientConfigurations,
) : LobbyServerClientBase(configuration), LobbyServerSessionClient {

  override val sessionUrl: URI
    get() = URI(configuration.apiBaseUrl)

  /**
   * The host's fingerprint and update token authorize the host's reports and the removal; a guest's client has
   * neither.
   */
  private val host: HostLobbyServerClientConfiguration
    get() = configuration as? HostLobbyServerClientConfiguration ?: throw UnsupportedOperationException("Only the session's host can do this")

  override fun clientConnected(transport: CodeWithMeTransport,
                               connectionClientId: String,
                               connectedClientMoniker: String?,
                               connectedUserSubject: String?) {
    val request = ClientConnectedRequest2(host.hostFingerprint, host.sessionUpdateToken, transport, connectionClientId,
                                          connectedClientMoniker?.let(::HideableString), connectedUserSubject?.let(::HideableString))
    jsonPostRequest<LobbyServerApi.EmptyResponse>(ClientConnected2LobbyRequest(sessionUrl, request))
  }

  override fun clientDisconnected(transport: CodeWithMeTransport,
                                  connectionTimeMs: Long,
                                  disconnectReason: String,
                                  connectionClientId: String,
                                  disconnectedClientMoniker: String?,
                                  disconnectedUserSubject: String?) {
    val request = ClientDisconnectedRequest2(host.hostFingerprint, host.sessionUpdateToken, transport, connectionTimeMs, disconnectReason,
                                             connectionClientId, disconnectedClientMoniker?.let(::HideableString),
                                             disconnectedUserSubject?.let(::HideableString))
    postWithErrorResponseHandle<LobbyServerApi.EmptyResponse>(ClientDisconnected2LobbyRequest(sessionUrl, request))
  }

  override fun sessionInfo(request: SessionInfoRequest): SessionInfoResponse =
    postWithErrorResponseHandle(SessionInfoLobbyRequest(sessionUrl, request))

  override fun join(request: JoinRequest): JoinResponse =
    postWithErrorResponseHandle(JoinSessionLobbyRequest(sessionUrl, request))

  override fun removeSession() {
    try {
      postWithErrorResponseHandle<LobbyServerApi.EmptyResponse>(
        RemoveSessionLobbyRequest(sessionUrl, RemoveSessionRequest(host.hostFingerprint, host.sessionUpdateToken)))
    }
    catch (e: LobbySessionNotFoundException) {
      // the session is gone already, which is what removing it asks for
      logger.info("Session ${sessionUrl} was already removed")
    }
  }

  override fun getSessionToken(oneTimeToken: String): SessionAuthTokenResponse =
    GetSessionTokenLobbyRequest(sessionUrl, oneTimeToken).postJson(LobbyServerSessionClientImplSessionTokenResponseParser(lobbyModelClientJsonFormat)).first

  /**
   * A 404 reply means the lobby doesn't know this session.
   */
  private inline fun <reified TResponse : Any> postWithErrorResponseHandle(lobbyRequest: LobbyRequest): TResponse =
    try {
      jsonPostRequest<TResponse>(lobbyRequest).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.statusCode == HTTP_NOT_FOUND) throw LobbySessionNotFoundException("Lobby session not found: $sessionUrl", e)
      throw e
    }
}
