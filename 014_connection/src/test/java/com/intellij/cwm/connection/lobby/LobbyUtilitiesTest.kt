package com.intellij.cwm.connection.lobby

import com.intellij.cwm.connection.network.CwmStunUtil
import com.jetbrains.codeWithMe.lobby.CodeWithMePlatform
import com.jetbrains.codeWithMe.lobby.SessionToken
import com.jetbrains.codeWithMe.lobby.StunTurnServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class LobbyUtilitiesTest {
  @Test
  fun `this machine's platform is mapped`() {
    val expected = when (System.getProperty("os.arch")) {
      "amd64", "x86_64" -> CodeWithMePlatform.Linux64
      else -> CodeWithMePlatform.LinuxArm64
    }
    assertEquals(expected, CodeWithMePlatformUtil.currentPlatform())
  }

  @Test
  fun `STUN servers without credentials and TURN servers with them over UDP are kept`() {
    val servers = listOf(
      StunTurnServer("stun:stun.test:3478"),
      StunTurnServer("stun:stun.test:3478?transport=tcp"),
      StunTurnServer("stun:user.test", "u", "p"),
      StunTurnServer("turn:turn.test:3478?transport=udp", "u", "p"),
      StunTurnServer("turn:turn.test:443?transport=tcp", "u", "p"),
      StunTurnServer("turn:open.test"),
      StunTurnServer("not a uri", "u", "p"),
    )
    assertEquals(listOf("stun.test"), CwmStunUtil.filterSimpleStunServers(servers).map { it.host })
    assertEquals(listOf("turn:turn.test:3478?transport=udp"), CwmStunUtil.filterTurnServers(servers).map { it.uri })
  }

  @Test
  fun `user moniker and stored tokens`() {
    assertEquals("ann (ann@test)", SessionToken("s", username = "ann", email = "ann@test").getUserMoniker())
    assertEquals("ann@test", SessionToken("s", email = "ann@test").getUserMoniker())
    assertEquals("Unknown (no email and username set in token)", SessionToken("s").getUserMoniker())

    val second = CWMSessionToken.SessionAuthToken("b")
    CWMSessionTokenStorage.setToken("http://lobby.test/s", CWMSessionToken.OneTimeToken("a"))
    CWMSessionTokenStorage.setToken("http://lobby.test/s", second)
    assertSame(second, CWMSessionTokenStorage.getToken("http://lobby.test/s"))
  }
}
