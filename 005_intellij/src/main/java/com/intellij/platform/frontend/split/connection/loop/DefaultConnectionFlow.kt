/*
 * Provides the default ConnectionFlow. start records the URL in ConnectionFlowService and hands
 * this flow to ConnectionStateUpdater inside that service's scope. connectWithUserName runs
 * session handling and the link connection loop side by side over a URL StateFlow. The loop's
 * callback moves to the EDT; for each URL value it opens a connection and waits until the
 * connection is disposed, starting over whenever the flow emits a new value.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.platform.frontend.split.connection.link.ConnectionLinkUtil
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import com.intellij.remoteDev.util.LocalUserSettings
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DefaultConnectionFlow(
    internal val userName: String,
    internal val url: URI,
) : ConnectionFlow {

    override val connectionName: String = "Default"

    /**
     * Records the URL, then starts state processing in the service scope and returns right after
     * launching; the connection's lifetime is tied to that scope rather than to the caller.
     */
    override suspend fun start() {
        ConnectionFlowService.getInstance().originalUrl = url
        ConnectionFlowService.getInstance().coroutineScope.launch {
            LOG.info("Connection flow: Default")
            ConnectionStateUpdater(this@DefaultConnectionFlow).update(this)
        }
    }

    /**
     * Never returns normally; it ends only by exception or cancellation. The user name is stored
     * before the loop so every connection attempt uses it. A session runs on each connection made.
     */
    suspend fun connectWithUserName(connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>, userName: String): Nothing {
        LocalUserSettings.setUserName(userName)
        // Inside coroutineScope, a failure of either child cancels the other, and the call never
        // completes normally because the loop returns Nothing.
        coroutineScope {
            launch { ConnectionFlowRunner.runSessions(connectionInfoFlow) }
            ConnectionLinkUtil.runConnectionLoop(connectionInfoFlow, ::awaitEdtConnection)
        }
    }

    private suspend fun awaitEdtConnection(connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>): Nothing {
        withContext(Dispatchers.EDT) {
            connectOnEdt(connectionInfoFlow)
        }
    }

    private suspend fun connectOnEdt(connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>): Nothing {
        // collectLatest cancels the block for the previous value when a new provider arrives. The
        // wait then throws CancellationException, and the old operation is disposed before the new
        // connect begins.
        connectionInfoFlow.collectLatest { connectionInfoProvider: ThinClientConnectionInfoProvider? ->
            ClientConnectionStateService.getInstance().start()
            // The state service is started even for a null value, and then nothing connects until
            // a non-null value arrives.
            if (connectionInfoProvider == null) return@collectLatest

            val operation = connectionInfoProvider.connect()
            // Captures the caller's modality so the wait below runs under the same modality on the
            // EDT.
            val modalityState = ModalityState.current()
            withContext(Dispatchers.EDT + modalityState.asContextElement()) {
                try {
                    // Normal completion means the connection ended by itself; the state is
                    // restarted and the collector idles until the flow emits again.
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
        // StateFlow collection does not complete normally; this line supplies the Nothing return
        // type.
        error("Connection info flow collection ended")
    }

    companion object {
        private val LOG: Logger = logger<Companion>()
    }
}
