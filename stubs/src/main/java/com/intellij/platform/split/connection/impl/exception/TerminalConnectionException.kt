// Stand-in for the host platform.
package com.intellij.platform.split.connection.impl.exception

/** A connection failure that ends the connection for good: no retry follows. */
open class TerminalConnectionException(message: String) : Exception(message)
