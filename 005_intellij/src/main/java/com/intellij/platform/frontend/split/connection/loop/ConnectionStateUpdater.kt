/*
 * Drives one connection through DefaultConnectionFlow and records how it ended as a terminal state
 * in ClientConnectionStateService. Terminal connection exceptions are handled by their subtype.
 * Cancellation is recorded as user-canceled. Any other throwable is logged as an error and
 * recorded as unexpected. A normal return leaves the state unchanged.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.PlatformFrontendSplitConnectionBundle
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.platform.frontend.split.connection.exception.UnableToConnectException
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.frontend.split.connection.termination.ConnectionTerminatedForciblyException
import com.intellij.platform.split.connection.impl.exception.TerminalConnectionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

internal class ConnectionStateUpdater(
  private val connectionFlow: DefaultConnectionFlow,
) {

  suspend fun update(outerScope: CoroutineScope) {
    try {
      // Builds a new info flow holding the current url, instead of observing a shared flow of link
      // changes as ConnectionRetryLoop does.
      val infoFlow = MutableStateFlow(ThinClientConnectionInfoProvider(connectionFlow.url))
      connectionFlow.connectWithUserName(infoFlow, connectionFlow.userName)
    }
    catch (e: TerminalConnectionException) {
      // This catch comes before the Throwable one, so terminal failures never reach the
      // unexpected-error branch.
      handleTerminal(e)
    }
    catch (e: CancellationException) {
      // Cancellation is expected only once the outer scope is no longer active. It is swallowed
      // here and turned into a terminal state, not rethrown.
      logger.assertTrue(!outerScope.coroutineContext.isActive, "Scope must not be alive")
      ClientConnectionStateService.setTerminalState(ConnectionCode.USER_CANCELED.value,
                                                    PlatformFrontendSplitConnectionBundle.message("connection.status.canceled"))
    }
    catch (e: Throwable) {
      logger.error("Unexpected exception", e)
      ClientConnectionStateService.setTerminalState(ConnectionCode.UNEXPECTED_ERROR.value, e.getLocalizedMessage())
    }
  }

  private suspend fun handleTerminal(e: TerminalConnectionException) {
    // Other TerminalConnectionException subtypes match neither branch and leave the state
    // unchanged.
    when (e) {
      is UnableToConnectException -> {
        ClientConnectionStateService.setState(e.toTerminalState())
      }
      is ConnectionTerminatedForciblyException -> {
        e.terminationAction.runAfterTermination()
      }
    }
  }
}
