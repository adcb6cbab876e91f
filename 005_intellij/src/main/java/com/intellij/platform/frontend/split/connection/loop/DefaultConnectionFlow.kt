package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.platform.frontend.split.connection.link.ConnectionLinkUtil
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import com.intellij.remoteDev.util.LocalUserSettings
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Connection flow that keeps reconnecting to a single URL under the given user name; the
 * connection loop it starts never returns normally.
 */
internal class DefaultConnectionFlow(
    private val userName: String,
    private val url: URI,
) : ConnectionFlow {

    override val connectionName: String = "Default"

    /**
     * Returns right after launching; the connection runs in the service scope, so its lifetime is
     * tied to that scope rather than to the caller.
     */
    override suspend fun start() {
        ConnectionFlowService.getInstance().originalUrl = url
        ConnectionFlowService.getInstance().coroutineScope.launch {
            LOG.info("Connection flow: Default")
            connectWithUserName(MutableStateFlow(ThinClientConnectionInfoProvider(url)), userName)
        }
    }

    /**
     * Never returns normally; it ends only by exception or cancellation. The user name is stored
     * before the loop so every connection attempt uses it.
     */
    suspend fun connectWithUserName(connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>, userName: String): Nothing {
        LocalUserSettings.setUserName(userName)
        ConnectionLinkUtil.runConnectionLoop(connectionInfoFlow, ::awaitEdtConnection)
    }

    /**
     * Hops to the EDT for the whole connection, because connectOnEdt must run on that dispatcher.
     */
    private suspend fun awaitEdtConnection(connectionInfoFlow: StateFlow<ThinClientConnectionInfoProvider>): Nothing {
        withContext(Dispatchers.EDT) {
            connectOnEdt(connectionInfoFlow)
        }
    }

    companion object {
        private val LOG: Logger = logger<Companion>()
    }
}
