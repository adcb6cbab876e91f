package com.intellij.cwm.connection.lobby

import com.jetbrains.codeWithMe.lobby.CodeWithMeTransport
import com.jetbrains.codeWithMe.lobby.SessionInfoRequest
import com.jetbrains.codeWithMe.lobby.server.LocalLobbyServer
import java.net.URL
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LobbyServerSessionClientImplTest {
  @Test
  fun `guest exchanges its one-time token, joins and reads the session while the host reports and removes it`() {
    hostStarted
    val lobby = LocalLobbyServer().start()
    try {
      val session = LobbyServerApi.createHostClient(URL(lobby.baseUrl), FINGERPRINT).createSession(createSessionRequest())
      val guest = guestOf(session)
      val info = guest.sessionInfo(SessionInfoRequest("1.0"))
      assertEquals("demo", info.hostProjectName.value)
      assertInstanceOf(CWMSessionToken.SessionAuthToken::class.java, CWMSessionTokenStorage.getToken(guest.sessionUrl.toString()))
      // the one-time token is spent: a second exchange is refused
      val oneTimeToken = CWMSessionToken.OneTimeToken(URL(session.sessionResponse.joinUrl.toString()).ref)
      assertThrows<LobbyAuthenticationRequiredException> {
        LobbyServerSessionClientImpl(LobbyServerSessionGuestClientConfigurationForAuthorization(guest.sessionUrl.toURL(), oneTimeToken))
          .getSessionToken(oneTimeToken.token)
      }

      val joined = guest.joinAs("guest")
      session.sessionClient.clientConnected(CodeWithMeTransport.DirectTcp, joined.clientId, "guest", "subject")
      assertEquals(1, guest.sessionInfo(SessionInfoRequest("1.0")).connectedClients)
      session.sessionClient.clientDisconnected(CodeWithMeTransport.DirectTcp, 1000, "closed", joined.clientId, "guest", "subject")
      assertEquals(0, guest.sessionInfo(SessionInfoRequest("1.0")).connectedClients)

      assertThrows<UnsupportedOperationException> { guest.removeSession() }
      session.sessionClient.removeSession()
      assertThrows<LobbySessionNotFoundException> { guest.sessionInfo(SessionInfoRequest("1.0")) }
      session.sessionClient.removeSession()
    }
    finally {
      lobby.stop()
    }
  }
}
