package com.intellij.cwm.connection.lobby

import com.intellij.remoteDev.downloader.exceptions.CodeWithMeUnavailableException
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.intellij.remoteDev.downloader.exceptions.LobbyConnectionRefused
import com.jetbrains.codeWithMe.cms.CmsCertificateSource
import com.jetbrains.codeWithMe.cms.CmsDataDecoder
import com.jetbrains.codeWithMe.cms.SignatureValidationException
import com.jetbrains.codeWithMe.lobby.HeartbeatRequest
import com.jetbrains.codeWithMe.lobby.JoinRequest
import com.jetbrains.codeWithMe.lobby.CodeWithMePlatform
import com.jetbrains.codeWithMe.lobby.server.LocalLobbyServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URL
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LobbyServerClientBaseTest {
  @Test
  fun `lobby error replies map to the typed exceptions`() {
    hostStarted
    val lobby = LocalLobbyServer(sessionsLimit = 1).start()
    try {
      val host = LobbyServerApi.createHostClient(URL(lobby.baseUrl), FINGERPRINT)
      assertEquals(451, assertThrows<CodeWithMeUnavailableException> { host.createSession(createSessionRequest(forceRegion = "elsewhere")) }.statusCode)
      val session = host.createSession(createSessionRequest())
      assertEquals(1, assertThrows<LobbySessionsLimitReachedException> { host.createSession(createSessionRequest()) }.sessionsLimit)
      // a guest without a session token
      assertThrows<LobbyAuthenticationRequiredException> {
        LobbyServerApi.createGuestSessionClient(session.sessionClient.sessionUrl.toURL()).join(JoinRequest("1.0", CodeWithMePlatform.Linux64))
      }
      assertEquals(404, assertThrows<ErrorHttpResponseException> { host.heartbeat(HeartbeatRequest("unknown", FINGERPRINT)) }.statusCode)
    }
    finally {
      lobby.stop()
    }
    val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
    assertThrows<LobbyConnectionRefused> { LobbyServerApi.createHostClient(URL("http://127.0.0.1:$closedPort"), FINGERPRINT) }
  }

  @Test
  fun `a signed reply verifies only with its own nonce and a trusted root`() {
    hostStarted
    val lobby = LocalLobbyServer().start()
    try {
      val connection = URI("${lobby.baseUrl}/info").toURL().openConnection() as HttpURLConnection
      connection.setRequestProperty("X-Lobby-Reply-Signing-Nonce", "nonce-1")
      val signed = connection.inputStream.use { it.readBytes() }
      val decoder = CmsDataDecoder(CmsCertificateSource.testCertificates(), allowExpiredCertificate = false)
      assertTrue(decoder.verifyAndDecode(signed, "nonce-1".encodeToByteArray()).payload.decodeToString().contains(lobby.baseUrl))
      assertThrows<SignatureValidationException> { decoder.verifyAndDecode(signed, "nonce-2".encodeToByteArray()) }
      assertThrows<SignatureValidationException> {
        CmsDataDecoder(CmsCertificateSource.productionCertificates(), false).verifyAndDecode(signed, "nonce-1".encodeToByteArray())
      }
      assertThrows<SignatureValidationException> {
        val tampered = signed.decodeToString(throwOnInvalidSequence = false).indexOf("baseUrl").let { at -> signed.copyOf().also { it[at] = 'B'.code.toByte() } }
        decoder.verifyAndDecode(tampered, "nonce-1".encodeToByteArray())
      }
    }
    finally {
      lobby.stop()
    }
  }
}
