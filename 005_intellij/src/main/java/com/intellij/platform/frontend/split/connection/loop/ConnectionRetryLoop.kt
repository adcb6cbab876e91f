/*
 * Runs one connection attempt through the controller, feeding it the live info flow and the loop's
 * user name, and returns whether the caller should reconnect. If the attempt fails and the join
 * link has changed since the loop began, it returns true. Any other failure goes to the loop's
 * link handling, and run returns false. Cancellation is logged and rethrown so the enclosing
 * coroutine still stops.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.platform.frontend.split.connection.isJoinLinkTheSame
import com.intellij.platform.frontend.split.link.LinkConnectionHandling
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.CancellationException

internal class ConnectionRetryLoop(
  private val controller: DefaultConnectionFlow,
  private val infoFlow: StateFlow<ThinClientConnectionInfoProvider>,
  private val loop: ConnectionLoop,
  private val initialInfo: ThinClientConnectionInfoProvider,
) {

  /**
   * Returns true when the join link changed and the loop should reconnect to the new url.
   */
  suspend fun run(): Boolean {
    try {
      controller.connectWithUserName(infoFlow, loop.userName)
    }
    catch (e: CancellationException) {
      if (logger.isDebugEnabled) logger.debug("Connection Loop. Connection canceled", null)
      throw e
    }
    catch (tr: Throwable) {
      // Compares against initialInfo, captured when the loop was built, so a link that changed at
      // any point before the failure triggers a reconnect.
      if (!isJoinLinkTheSame(initialInfo.url, infoFlow.value.url)) {
        logger.info("Connection Loop. Connect to the new url: ${infoFlow.value.url}")
        return true
      }
      // When the link is the same, the failure goes to the handler with the initial-connection
      // flag, and run returns false.
      loop.linkConnectionHandling.handleConnectionFailure(tr, ConnectionFlowService.getInstance().isInitialConnection)
    }
    if (logger.isDebugEnabled) logger.debug("Connection Loop. Stopping", null)
    return false
  }
}
