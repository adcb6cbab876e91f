// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection

import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

object ClientToHostConnector {
  /**
   * Waits, as the host's progress dialog does, until the client is connected to the link the flow holds, and returns
   * that connection. The stand-in shows no dialog.
   */
  suspend fun connectWithProgressDialog(
    lifetime: Lifetime,
    scope: CoroutineScope,
    infoFlow: StateFlow<ThinClientConnectionInfoProvider>,
    showCloseReconnect: Boolean,
  ): ProtocolConnectionData {
    return ClientConnectionStateService.getInstance().stateFlow.first {
      val connection = it.connection
      connection != null && connection.lifetime.isAlive && isJoinLinkTheSame(connection.connectionData.originalUrl, infoFlow.value.url)
    }.connection!!
  }
}
