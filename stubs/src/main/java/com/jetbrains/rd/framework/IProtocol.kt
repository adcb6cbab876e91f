// Stand-in for the host platform's protocol library.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime

/** The link to the remote host: each side answers the calls the other side makes, and sends it messages. */
interface IProtocol {
  val name: String
  val lifetime: Lifetime

  /** Answers the other side's calls of this name while the protocol lives. */
  fun <P, R> set(call: String, handler: suspend (Lifetime, P) -> R)

  /** A call the other side makes: the answer of the handler set for it. */
  suspend fun <P, R> call(call: String, params: P): R

  /** Sends a message line to the other side. */
  fun send(message: String)
}
