// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection.link

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import kotlinx.coroutines.flow.StateFlow

object ConnectionLinkUtil {
  /** Runs the connection block for the links the flow holds; it ends only by exception or cancellation. */
  suspend fun runConnectionLoop(
    connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>,
    connect: suspend (StateFlow<ThinClientConnectionInfoProvider>) -> Nothing,
  ): Nothing {
    logger<ConnectionLinkUtil>().info("Connection loop for ${connectionInfoFlow.value.url}")
    connect(connectionInfoFlow)
  }
}
