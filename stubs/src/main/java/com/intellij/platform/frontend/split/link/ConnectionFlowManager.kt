// Stand-in for the host platform.
package com.intellij.platform.frontend.split.link

import com.intellij.openapi.components.service
import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments
import kotlinx.coroutines.CoroutineScope
import java.net.URI

/** The host's connection-flow manager: a plugin registers it as an application service. */
interface ConnectionFlowManager {
  /** Chooses the flow for the link and starts it. */
  suspend fun connect(connectionFlowArgs: ConnectionFlowArguments)

  fun createConnectionLoop(userName: String, handling: LinkConnectionHandling): LinkConnectionLoop

  companion object {
    @JvmStatic
    fun getInstance(): ConnectionFlowManager = service()
  }
}

/** The host's side of link handling: what happens when a loop gives up. */
interface LinkConnectionHandling {
  /** Ends link handling. */
  fun terminate()

  fun handleConnectionFailure(throwable: Throwable, isInitialConnection: Boolean)
}

/** Keeps one connection for the links it is handed, until asked to disconnect. */
interface LinkConnectionLoop {
  fun requestDisconnect(close: Boolean)

  suspend fun newConnection(url: URI)

  /** Handles the requests until the loop is closed. */
  suspend fun runConnectionTrackerLoop(scope: CoroutineScope)
}
