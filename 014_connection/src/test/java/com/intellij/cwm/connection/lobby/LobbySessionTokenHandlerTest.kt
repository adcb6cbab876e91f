package com.intellij.cwm.connection.lobby

import com.intellij.platform.split.connection.protocol.channel.frame.SessionTokenFrame
import com.jetbrains.codeWithMe.cms.SignatureValidationException
import com.jetbrains.codeWithMe.lobby.server.LocalLobbyServer
import java.net.URL
import java.util.Base64
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LobbySessionTokenHandlerTest {
  @Test
  fun `the two sides' tokens of a session pass the check, a repeated or foreign token does not`() {
    hostStarted
    val lobby = LocalLobbyServer().start()
    try {
      val host = LobbyServerApi.createHostClient(URL(lobby.baseUrl), FINGERPRINT)
      val session = host.createSession(createSessionRequest())
      val guestToken = SessionTokenFrame(Base64.getDecoder().decode(guestOf(session).joinAs("guest").sessionToken))
      val created = session.sessionResponse
      val event = host.pollForConnectedClients(created.listenForClientConnectionEndpoint, FINGERPRINT, created.sessionUpdateToken).single()
      val hostToken = SessionTokenFrame(Base64.getDecoder().decode(event.sessionToken))

      var seen: Pair<String, String>? = null
      val handler = LobbySessionTokenHandler(session.sessionId, guestToken.data) { local, remote -> seen = local.getUserMoniker() to remote.getUserMoniker() }
      handler.handleAndSetSessionTokens(guestToken, hostToken, "guest", allowExpiredTokens = false)
      assertEquals("guest" to "host", seen)
      assertEquals(session.sessionId, handler.remoteToken?.sessionId)

      val fresh = LobbySessionTokenHandler(session.sessionId, guestToken.data, null)
      assertThrows<IllegalStateException> { fresh.handleAndSetSessionTokens(guestToken, guestToken, "guest", false) }
      assertNull(fresh.localToken)
      val other = host.createSession(createSessionRequest()).sessionId
      assertThrows<SignatureValidationException> { LobbySessionTokenHandler(other, guestToken.data, null).handleAndSetSessionTokens(guestToken, hostToken, "guest", false) }
    }
    finally {
      lobby.stop()
    }
  }
}
