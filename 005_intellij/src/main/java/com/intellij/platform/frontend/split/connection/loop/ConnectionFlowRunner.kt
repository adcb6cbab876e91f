package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.platform.frontend.split.account.AccountModelHolder
import com.intellij.platform.frontend.split.connection.ProtocolConnectionData
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.ui.JBAccountInfoService
import kotlinx.coroutines.flow.StateFlow

/**
 * The log of the connection flow's pieces.
 */
internal val logger: Logger
    get() = ConnectionFlowRunner.logger

/**
 * Runs the sessions of a connection flow: each time the client is connected to the flow's URL, a
 * session runs on that connection until the connection ends.
 */
internal object ConnectionFlowRunner {
    val logger: Logger = Logger.getInstance(ConnectionFlowRunner::class.java)

    /**
     * Never returns normally; it ends only by cancellation, one session after another.
     */
    suspend fun runSessions(infoFlow: StateFlow<ThinClientConnectionInfoProvider>): Nothing {
        while (true) {
            ConnectAndRunSessionLambda(infoFlow)()
        }
    }

    /**
     * Starts the session on the connection and returns when the connection ends.
     */
    suspend fun runConnectionFlow(data: ProtocolConnectionData, session: ConnectedSessionLambda) {
        session()
        data.lifetime.awaitTermination()
        logger.info("Session ended: ${data.connectionData.originalUrl}")
    }
}

/**
 * The session on one connection: answers the host's account and plugin requests, then opens the
 * host's project view.
 */
internal class ConnectedSessionLambda(private val data: ProtocolConnectionData) {
    suspend operator fun invoke() {
        AccountModelHolder(JBAccountInfoService.getInstance()).bind(data.protocol)
        data.protocol.set("disablePlugin") { _, pluginId: String -> PluginDisableTask(data.protocol, PluginId.getId(pluginId))() }
        ViewSolutionsLambda(data)()
    }
}
