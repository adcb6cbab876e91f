/*
 * Creates lobby clients: a host client that may follow a chain of server redirects, and a guest
 * client for a session URL. On the host path each server is asked for its info, and when it names
 * a next server a new client is built for that one. The loop stops when no next server is named or
 * a reported base URL repeats. One decoder that rejects expired certificates is created with the
 * object and shared.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.codeWithMe.cms.FeatureFlags
import java.net.URL

object LobbyServerApi {
  private val logger = Logger.getInstance(this::class.java)

  internal val cmsDataDecoder = CertificateUtil.getCmsCertificateDecoder(allowExpiredCertificate = false)

  fun createHostClient(serverUrl: URL, fingerprint: String, followRedirects: Boolean = true): LobbyServerClient {
    ThreadingAssertions.assertBackgroundThread()
    var client = LobbyServerClientImpl(
      PublicLobbyServerClientConfiguration(
        apiBaseUrl = serverUrl.toString(),
        hostFingerprint = fingerprint
      )
    )

    val serverInfo = client.serverInfo()
    val claimedUrl = serverInfo.baseUrl.toString()
    // Without following, the first client is returned even if its server names a next server.
    if (!followRedirects) return client

    // Cycles are detected by the base URLs servers report, not the URLs clients were built with;
    // for A naming B and B naming A, visited grows to [A, B], then A repeats and the loop stops.
    val visitedServers = mutableListOf(claimedUrl)
    var redirectedServerInfo = serverInfo

    while (redirectedServerInfo.nextServer != null) {
      val nextServer = checkNotNull(redirectedServerInfo.nextServer)
      client = LobbyServerClientImpl(
        PublicLobbyServerClientConfiguration(
          apiBaseUrl = nextServer,
          hostFingerprint = fingerprint
        )
      )
      redirectedServerInfo = client.serverInfo()
      val redirectedServerUrl = redirectedServerInfo.baseUrl.toString()
      if (visitedServers.contains(redirectedServerUrl)) {
        logger.warn("Cyclic redirection detected: $visitedServers")
        // The client returned is the one for the repeated server.
        break
      } else {
        visitedServers += redirectedServerUrl
      }
    }

    return client
  }

  fun createGuestSessionClient(sessionUrl: URL): LobbyServerSessionClient {
    val client = LobbyServerSessionClientImpl(
      LobbyServerSessionGuestClientConfiguration(sessionUrl = sessionUrl)
    )
    return client
  }

  /**
   * On-Premise iff specific Feature Flag is present.
   */
  val FeatureFlags.isOnPremise: Boolean
    get() = isEnabled("CodeWithMeOnPremisesLobby")

  internal class EmptyResponse
}
