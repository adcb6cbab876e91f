// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection.termination

import com.intellij.platform.split.connection.impl.exception.TerminalConnectionException

/** The host ended the connection itself; what follows is the host's termination action. */
class ConnectionTerminatedForciblyException(val terminationAction: TerminationAction) : TerminalConnectionException("Connection terminated by the host")

interface TerminationAction {
  suspend fun runAfterTermination()
}
