package com.intellij.cwm.connection.lobby

import com.intellij.idea.Main
import com.jetbrains.codeWithMe.lobby.CodeWithMePlatform
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.HideableString
import com.jetbrains.codeWithMe.lobby.JoinRequest
import com.jetbrains.codeWithMe.lobby.JoinResponse
import java.net.URL
import java.nio.file.Files

/** Starts the host once, as the program does, before a test talks to a lobby. */
internal val hostStarted: Unit by lazy { Main.start(Files.createTempDirectory("lobby-test")); Unit }

internal const val FINGERPRINT = "host-fingerprint"

internal fun createSessionRequest(forceRegion: String? = null) = CreateSessionRequest(
  hostBuildNumber = "1.0", hostFingerprint = FINGERPRINT, hostPlatform = CodeWithMePlatform.Linux64,
  hostProjectName = HideableString("demo"), hostUserMoniker = HideableString("host"), forceRegion = forceRegion,
)

/** A guest client of the session, holding the one-time token of its join link. */
internal fun guestOf(session: LobbyServerSession): LobbyServerSessionClient {
  val joinUrl = URL(session.sessionResponse.joinUrl.toString())
  CWMSessionTokenStorage.setToken(joinUrl.toTrimmedString(), CWMSessionToken.OneTimeToken(joinUrl.ref))
  return LobbyServerApi.createGuestSessionClient(joinUrl)
}

internal fun LobbyServerSessionClient.joinAs(moniker: String): JoinResponse =
  join(JoinRequest("1.0", CodeWithMePlatform.Linux64, HideableString(moniker)))
