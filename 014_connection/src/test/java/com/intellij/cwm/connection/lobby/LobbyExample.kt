package com.intellij.cwm.connection.lobby

import com.intellij.cwm.connection.lobby.LobbyServerApi.isOnPremise
import com.intellij.idea.Main
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.platform.split.connection.protocol.channel.frame.SessionTokenFrame
import com.jetbrains.codeWithMe.lobby.CodeWithMeTransport
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.HeartbeatRequest
import com.jetbrains.codeWithMe.lobby.HideableString
import com.jetbrains.codeWithMe.lobby.JoinRequest
import com.jetbrains.codeWithMe.lobby.SessionInfoRequest
import com.jetbrains.codeWithMe.lobby.server.LocalLobbyServer
import java.net.URL
import java.nio.file.Files
import java.util.Base64

/**
 * A host and a guest in one session of a local lobby, reached through a second lobby that redirects to it.
 */
fun main() {
  Main.start(Files.createTempDirectory("lobby-example"))
  val lobby = LocalLobbyServer(featureFlags = setOf("CodeWithMeOnPremisesLobby")).start()
  val front = LocalLobbyServer(nextServer = lobby.baseUrl).start()
  try {
    val build = ApplicationInfo.getInstance().build.asString()
    val host = LobbyServerApi.createHostClient(URL(front.baseUrl), "host-fingerprint")
    println("info: ${front.baseUrl} redirected to ${host.apiBaseUrl}")

    val session = host.createSession(CreateSessionRequest(
      hostBuildNumber = build, hostFingerprint = "host-fingerprint", hostPlatform = CodeWithMePlatformUtil.currentPlatform(),
      hostProjectName = HideableString("example"), hostUserMoniker = HideableString("host"),
    ))
    val created = session.sessionResponse
    println("created: session ${session.sessionId}, on-premises ${session.isOnPremise}")

    val joinUrl = URL(created.joinUrl.toString())
    CWMSessionTokenStorage.setToken(joinUrl.toTrimmedString(), CWMSessionToken.OneTimeToken(joinUrl.ref))
    val guest = LobbyServerApi.createGuestSessionClient(joinUrl)
    val info = guest.sessionInfo(SessionInfoRequest(build))
    println("token exchange: guest holds ${CWMSessionTokenStorage.getToken(joinUrl.toTrimmedString())?.javaClass?.simpleName}")
    println("session info: host ${info.hostUserMoniker.value}, project ${info.hostProjectName.value}, ${info.hostPlatform}")
    val joined = guest.join(JoinRequest(build, CodeWithMePlatformUtil.currentPlatform(), HideableString("guest")))
    println("joined: client ${joined.clientId}")

    val events = host.pollForConnectedClients(created.listenForClientConnectionEndpoint, "host-fingerprint", created.sessionUpdateToken)
    println("host poll: ${events.map { "${it.clientId} (${it.clientMoniker?.value})" }}")

    val (heartbeat, flags) = host.heartbeat(HeartbeatRequest(session.sessionId, "host-fingerprint", created.sessionUpdateToken))
    println("heartbeat: next in ${heartbeat.nextHeartbeatIntervalMs} ms, on-premises ${flags.isOnPremise}")

    val guestToken = Base64.getDecoder().decode(joined.sessionToken)
    val hostToken = Base64.getDecoder().decode(events.single().sessionToken)
    LobbySessionTokenHandler(session.sessionId, guestToken) { local, remote ->
      println("token check: local ${local.getUserMoniker()}, remote ${remote.getUserMoniker()}, session ${local.sessionId}")
    }.handleAndSetSessionTokens(SessionTokenFrame(guestToken), SessionTokenFrame(hostToken), "guest", allowExpiredTokens = false)

    session.sessionClient.clientConnected(CodeWithMeTransport.DirectTcp, joined.clientId, "guest", null)
    println("connected: ${guest.sessionInfo(SessionInfoRequest(build)).connectedClients} client(s)")
    session.sessionClient.clientDisconnected(CodeWithMeTransport.DirectTcp, 1500, "closed", joined.clientId, "guest", null)
    println("disconnected: ${guest.sessionInfo(SessionInfoRequest(build)).connectedClients} client(s)")

    session.sessionClient.removeSession()
    session.sessionClient.removeSession()
    println("removed: session ${session.sessionId} (removing it again is accepted)")
  }
  finally {
    front.stop()
    lobby.stop()
  }
}
