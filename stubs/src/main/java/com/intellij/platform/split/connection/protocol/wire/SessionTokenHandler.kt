// Stand-in for the host platform.
package com.intellij.platform.split.connection.protocol.wire

/** Holds the session tokens of the two ends of a connection, once they were checked. */
interface SessionTokenHandler {
  val remoteToken: Any?
  val localToken: Any?
}
