/*
 * Picks and starts a connection flow for a set of ConnectionFlowArguments. resolveFlow first
 * offers the arguments to the registered LinkConnectionFlowHandler extensions and wraps the first
 * flow they produce in LinkFlowConnector. If no handler produces one, ConnectionFlowCreator builds
 * the flow on the IO dispatcher and is handed this manager. createConnectionFlow turns any failure
 * into a FailedConnectionState, so callers get a flow to start instead of an exception.
 * createConnectedFlow builds a FrontendDownloadHost only when the host and client builds differ.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.ConnectionHandler
import com.intellij.platform.frontend.split.connection.PlatformFrontendSplitConnectionBundle
import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments
import com.intellij.platform.frontend.split.connection.link.LinkConnectionFlow
import com.intellij.platform.frontend.split.connection.link.LinkConnectionFlowHandler
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.frontend.split.link.ConnectionFlowManager
import com.intellij.platform.frontend.split.link.LinkConnectionHandling
import com.intellij.platform.frontend.split.link.LinkConnectionLoop
import com.intellij.remoteDev.downloader.CodeWithMeClientDownloader
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI

internal class ConnectionFlowManagerImpl : ConnectionFlowManager {
    val logger: Logger = thisLogger()

    init {
        // route rd logging to the IDE logger
        Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactor)
    }

    /**
     * Errors from creating the flow are already folded into a FailedConnectionState, so starting
     * it reports them through the flow itself.
     */
    override suspend fun connect(connectionFlowArgs: ConnectionFlowArguments) {
        createConnectionFlow(connectionFlowArgs).start()
    }

    suspend fun connectInThisProcess(connectionFlowArgs: ConnectionFlowArguments) {
        val flow = createConnectionFlow(connectionFlowArgs)
        // createConnectedFlow builds a FrontendDownloadHost only for mismatched build numbers, so
        // it cannot run here. The connection is put into the LAUNCHED_IN_OTHER_PROCESS terminal
        // state, and the flow is never started.
        if (flow is FrontendDownloadHost) {
            logger.error("Unable to run client in a separate process due to incompatible version")
            ClientConnectionStateService.setTerminalState(
                ConnectionCode.LAUNCHED_IN_OTHER_PROCESS.value,
                PlatformFrontendSplitBundle.message("connection.status.launched.in.other.process")
            )  // set the terminal state
        } else {
            flow.start()
        }
    }

    override fun createConnectionLoop(userName: String, handling: LinkConnectionHandling): LinkConnectionLoop {
        return ConnectionLoop(userName, handling)
    }

    suspend fun createConnectionFlow(args: ConnectionFlowArguments): ConnectionFlow {
        // The order of the catch blocks matters: HTTP errors are caught first, logged as a warning
        // and mapped to CONNECTION_PROBLEM with their presentable message. Anything else is logged
        // as an error and mapped to UNEXPECTED_ERROR.
        val connectionFlow = try {
            resolveFlow(args)
        } catch (e: ErrorHttpResponseException) {
            logger.warn("Failed to create connection flow: message: ${e.message}", e)
            FailedConnectionState(connectionCode = ConnectionCode.CONNECTION_PROBLEM, message = e.presentableMessage)
        } catch (e: Throwable) {
            logger.error("Unexpected error", e)
            // localizedMessage may be null, in which case the generic bundle text is used instead.
            FailedConnectionState(ConnectionCode.UNEXPECTED_ERROR, e.localizedMessage ?: PlatformFrontendSplitConnectionBundle.message("connection.unexpected.problem"))
        }
        logger.info("Connection flow created: ${(connectionFlow.connectionName)}")
        return connectionFlow
    }

    private suspend fun resolveFlow(args: ConnectionFlowArguments): ConnectionFlow {
        // The first handler that returns a non-null flow wins, and later handlers are not
        // consulted.
        return LinkConnectionFlowHandler.EP.computeSafeIfAny { createHandlerFlow(args, it) }
            ?.let {
                LinkFlowConnector(it)
            }
            ?: withContext(Dispatchers.IO) {
                // This fallback runs only when no extension handler produced a flow.
                ConnectionFlowCreator(args, this@ConnectionFlowManagerImpl).create()
            }
    }

    /**
     * Returns null when no download is needed: either the connector carries no download info, or
     * CodeWithMeClientDownloader.versionsMatch accepts the host build against this IDE's build.
     */
    fun createConnectedFlow(url: URI, connector: ConnectionHandler.Connector): FrontendDownloadHost? {
        val downloadInfo = connector.jetBrainsClientDownloadInfo
        if (downloadInfo == null) {
            logger.info("There is no downloadInfo for: $url")
            return null
        } else {
            val hostBuildNumber = downloadInfo.hostBuildNumber
            val clientBuildNumber = ApplicationInfo.getInstance().build

            if (CodeWithMeClientDownloader.versionsMatch(hostBuildNumber, clientBuildNumber)) {
                logger.info("Versions matched.")
                return null
            }

            // The URL and both build numbers are kept together so the host flow can tell which
            // client build the host expects.
            return FrontendDownloadHost(url, downloadInfo, hostBuildNumber, clientBuildNumber)
        }
    }

    private fun createHandlerFlow(arguments: ConnectionFlowArguments, handler: LinkConnectionFlowHandler): LinkConnectionFlow? {
        return handler.createFlow(arguments)
    }
}
