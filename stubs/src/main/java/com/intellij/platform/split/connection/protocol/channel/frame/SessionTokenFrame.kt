// Stand-in for the host platform.
package com.intellij.platform.split.connection.protocol.channel.frame

/** A frame of the session protocol that carries one side's signed session token. */
class SessionTokenFrame(val data: ByteArray)
