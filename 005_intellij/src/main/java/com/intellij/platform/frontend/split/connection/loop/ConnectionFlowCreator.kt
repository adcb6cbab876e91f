package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ConnectionHandler
import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments

/**
 * This is a simple connection creator that lets to create a [ConnectionFlow]
 */
internal class ConnectionFlowCreator(private val arguments: ConnectionFlowArguments, private val manager: ConnectionFlowManagerImpl) {
    /**
     * Gives an UnsupportedUrl flow when no handler accepts the URL. If the manager returns
     * null, a DefaultConnectionFlow is used instead.
     */
    suspend fun create(): ConnectionFlow {
        // The first applicable handler in extension order wins, so registration order decides when
        // several handlers accept a URL.
        val handler = ConnectionHandler.EP.findFirstSafe {
            isApplicable(arguments, it)
        } ?: return UnsupportedUrl(arguments.url)

        val connector = handler.createConnector(arguments.url)
        val connected = manager.createConnectedFlow(arguments.url, connector)

        return connected ?: DefaultConnectionFlow(arguments.userName, arguments.url)
    }

    private fun isApplicable(arguments: ConnectionFlowArguments, handler: ConnectionHandler): Boolean {
        return handler.isApplicable(arguments.url)
    }
}
