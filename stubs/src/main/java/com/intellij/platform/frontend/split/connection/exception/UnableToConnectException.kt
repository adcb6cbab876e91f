// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection.exception

import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.state.ClientConnectionState
import com.intellij.platform.split.connection.impl.exception.TerminalConnectionException

/** The host could not be reached. */
class UnableToConnectException(message: String) : TerminalConnectionException(message) {
  fun toTerminalState(): ClientConnectionState = ClientConnectionState.terminal(ConnectionCode.CONNECTION_PROBLEM.value, message!!)
}
