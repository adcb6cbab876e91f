package com.intellij.cwm.connection.lobby

import com.intellij.cwm.connection.lobby.LobbyServerApi.isOnPremise
import com.jetbrains.codeWithMe.lobby.HeartbeatRequest
import com.jetbrains.codeWithMe.lobby.server.LocalLobbyServer
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URL
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

class LobbyServerClientImplTest {
  @Test
  fun `host client follows a redirect, creates a session, sees a joined guest and heartbeats with the lobby's flags`() {
    hostStarted
    val lobby = LocalLobbyServer(featureFlags = setOf("CodeWithMeOnPremisesLobby")).start()
    val front = LocalLobbyServer(nextServer = lobby.baseUrl).start()
    try {
      val host = LobbyServerApi.createHostClient(URL(front.baseUrl), FINGERPRINT)
      assertEquals(URI(lobby.baseUrl), host.apiBaseUrl)

      val session = host.createSession(createSessionRequest())
      assertTrue(session.isOnPremise)
      val created = session.sessionResponse
      val joined = guestOf(session).joinAs("guest")
      val events = host.pollForConnectedClients(created.listenForClientConnectionEndpoint, FINGERPRINT, created.sessionUpdateToken)
      assertEquals(listOf(joined.clientId to "guest"), events.map { it.clientId to it.clientMoniker?.value })
      assertEquals(emptyList<Any>(), host.pollForConnectedClients(created.listenForClientConnectionEndpoint, FINGERPRINT, created.sessionUpdateToken))

      val (heartbeat, flags) = host.heartbeat(HeartbeatRequest(session.sessionId, FINGERPRINT, created.sessionUpdateToken))
      assertEquals(created.nextHeartbeatIntervalMs, heartbeat.nextHeartbeatIntervalMs)
      assertTrue(flags.isOnPremise)
      assertFalse(front.let { LobbyServerApi.createHostClient(URL(it.baseUrl), FINGERPRINT, followRedirects = false) }
                    .createSession(createSessionRequest()).isOnPremise)
    }
    finally {
      front.stop()
      lobby.stop()
    }
  }

  @Test
  @Timeout(30)
  fun `redirects stop at the first lobby that names a base URL already seen`() {
    hostStarted
    val (portA, portB) = List(2) { ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort } }
    val a = LocalLobbyServer(port = portA, nextServer = "http://127.0.0.1:$portB").start()
    val b = LocalLobbyServer(port = portB, nextServer = "http://127.0.0.1:$portA").start()
    try {
      assertEquals(URI(a.baseUrl), LobbyServerApi.createHostClient(URL(a.baseUrl), FINGERPRINT).apiBaseUrl)
    }
    finally {
      a.stop()
      b.stop()
    }
  }
}
