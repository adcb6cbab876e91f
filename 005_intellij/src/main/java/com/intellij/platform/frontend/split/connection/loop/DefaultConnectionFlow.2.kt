package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.platform.frontend.split.connection.link.ConnectionLinkUtil
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import com.intellij.remoteDev.util.LocalUserSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URI
import java.util.concurrent.CancellationException

class DefaultConnectionFlow(private val userName: String, private val url: URI) : ConnectionFlow {
  companion object {
    private val LOG = thisLogger()
  }

  override val connectionName: String = "Default"

  /**
   * Records the URL, then starts state processing in the service scope and returns without waiting
   * for it.
   */
  override suspend fun start() {
    ConnectionFlowService.getInstance().setOriginalUrl(url)

    ConnectionFlowService.getInstance().coroutineScope.launch {
      ConnectionStateUpdater().process()
    }
  }

  suspend fun connectWithUserName(connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>, userName: String) {
    LocalUserSettings.setUserName(userName)
    // The user name is stored in local settings before the loop starts, so every connection
    // attempt sees it.
    ConnectionLinkUtil.runConnectionLoop(connectionInfoFlow, ::awaitEdtConnection)
  }

  private suspend fun awaitEdtConnection(connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>) {
    withContext(Dispatchers.EDT) {
      // collectLatest cancels the wait on the previous provider when a new one arrives; that
      // cancellation reaches the catch below and disposes the old operation.
      connectionInfoFlow.collectLatest { connectionInfoProvider: ThinClientConnectionInfoProvider? ->
        ClientConnectionStateService.getInstance().start()
        // A null provider only resets the state; no connection is attempted.
        if (connectionInfoProvider == null) return@collectLatest

        val operation = connectionInfoProvider.connect()
        val modalityState = ModalityState.current()
        // Waiting with the caller's modality lets the EDT keep serving modal dialogs opened while
        // connected.
        withContext(Dispatchers.EDT + modalityState.asContextElement()) {
          try {
            operation.onDispose.await()
            ClientConnectionStateService.getInstance().start()
            LOG.info("Connection dropped")
          }
          catch (e: CancellationException) {
            operation.dispose()
            throw e
          }
          catch (e: Throwable) {
            operation.dispose()
            LOG.error("Error happened", e)
          }
        }
      }
    }
  }
}
