package com.jetbrains.codeWithMe.lobby

import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SessionJsonTest {
  @Test
  fun `request serializes and response parses back`() {
    val request = CreateSessionRequest(
      hostBuildNumber = "243.1", hostFingerprint = "fp", hostPlatform = CodeWithMePlatform.Linux64,
      hostProjectName = HideableString("demo"), hostUserMoniker = HideableString("ann"),
      enabledHostFeatures = setOf(CodeWithMeFeature("relay")),
    )
    val json = Json.encodeToString(request)
    val fields = Json.parseToJsonElement(json).jsonObject
    assertEquals("Linux64", fields["hostPlatform"]!!.jsonPrimitive.content)
    assertEquals("demo", fields["hostProjectName"]!!.jsonPrimitive.content)
    assertFalse("sessionId" in fields)
    assertFalse("demo" in request.hostProjectName.toString())
    assertEquals(request, Json.decodeFromString<CreateSessionRequest>(json))

    val response = Json.decodeFromString<CreateSessionResponse>("""
      {"sessionId":"s1","joinUrl":"https://lobby.test/join/s1","listenForClientConnectionEndpoint":"wss://lobby.test/l",
       "hostFeaturesToEnable":["relay"],"stunTurnServers":[{"uri":"turn:t.test:3478","username":"u","password":"p"}],
       "sessionOwnerToken":"tok"}""")
    assertEquals(URI("https://lobby.test/join/s1"), response.joinUrl)
    assertEquals(setOf(CodeWithMeFeature("relay")), response.hostFeaturesToEnable)
    assertEquals("u", response.stunTurnServers.single().username)
    assertEquals("tok", response.sessionOwnerToken?.value)
    assertNull(response.wsRelay)
    assertEquals(response, Json.decodeFromString<CreateSessionResponse>(Json.encodeToString(response)))
  }
}
