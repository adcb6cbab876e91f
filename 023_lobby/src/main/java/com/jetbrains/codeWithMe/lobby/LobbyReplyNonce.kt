package com.jetbrains.codeWithMe.lobby

import java.security.SecureRandom
import java.util.Base64

/**
 * The nonce a signed lobby reply is bound to: sent as [string] in the request, checked as [bytes] (its UTF-8 form)
 * when the reply's signature is verified.
 */
class LobbyReplyNonce private constructor(val string: String) {
  val bytes: ByteArray get() = string.encodeToByteArray()

  companion object {
    private val random = SecureRandom()

    fun random(): LobbyReplyNonce =
      LobbyReplyNonce(Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes)))

    fun fromString(string: String): LobbyReplyNonce = LobbyReplyNonce(string)
  }
}
