/*
 * Declares what a per-session lobby client can do: report guest connects and disconnects over a
 * transport, query session info, join, remove the session, and exchange a one-time token for a
 * session auth token.
 */
package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.CodeWithMeTransport
import com.jetbrains.codeWithMe.lobby.JoinRequest
import com.jetbrains.codeWithMe.lobby.JoinResponse
import com.jetbrains.codeWithMe.lobby.SessionAuthTokenResponse
import com.jetbrains.codeWithMe.lobby.SessionInfoRequest
import com.jetbrains.codeWithMe.lobby.SessionInfoResponse
import java.net.URI

interface LobbyServerSessionClient {
  val sessionUrl: URI

  /**
   * Moniker and user subject are nullable, so implementations must accept clients that report
   * neither.
   */
  fun clientConnected(transport: CodeWithMeTransport,
                      connectionClientId: String,
                      connectedClientMoniker: String?,
                      connectedUserSubject: String?): Unit

  fun clientDisconnected(transport: CodeWithMeTransport,
                         connectionTimeMs: Long,
                         disconnectReason: String,
                         connectionClientId: String,
                         disconnectedClientMoniker: String?,
                         disconnectedUserSubject: String?): Unit

  fun sessionInfo(request: SessionInfoRequest): SessionInfoResponse

  fun join(request: JoinRequest): JoinResponse

  fun removeSession()

  /**
   * The guest configuration calls this through a client authorized with that same one-time token,
   * then stores the returned auth token.
   */
  fun getSessionToken(oneTimeToken: String): SessionAuthTokenResponse
}
