/*
 * Serializes disconnect and new-URL requests through an unbounded channel and handles them one at
 * a time in runConnectionTrackerLoop, which keeps the last URL and the current connection handle
 * as local state. If a new URL arrives while a connection job is still active, the URL is pushed
 * into that job's StateFlow and no new job starts. Otherwise a flow is built through the
 * connection flow manager, and only a DefaultConnectionFlow gets a job, which runs connectLoop.
 * connectLoop restarts a ConnectionRetryLoop each time the URL in that StateFlow changes. Requests
 * sent before runConnectionTrackerLoop starts wait in the channel until it runs.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.frontend.split.link.ConnectionFlowManager
import com.intellij.platform.frontend.split.link.LinkConnectionHandling
import com.intellij.platform.frontend.split.link.LinkConnectionLoop
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import java.net.URI
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ConnectionLoop(
    val userName: String,
    val linkConnectionHandling: LinkConnectionHandling,
) : LinkConnectionLoop {
    /**
     * Unlimited capacity means trySend never fails for lack of space, so the request methods never
     * suspend or block; their send results are ignored, so requests sent after the channel is
     * closed are dropped silently.
     */
    private val trackerChannel = Channel<ConnectionEvent>(Channel.UNLIMITED)

    override fun requestDisconnect(close: Boolean) {
        // The disconnect is queued before the close, so the consumer still receives it; closing
        // then ends the collect in runConnectionTrackerLoop once all queued events are drained.
        trackerChannel.trySend(DisconnectRequest)
        if (close) {
            trackerChannel.close()
        }
    }

    override suspend fun newConnection(url: URI) {
        trackerChannel.trySend(NewConnectionRequest(url))
    }

    /**
     * Returns only when the channel is closed. Jobs it launches belong to the caller's scope, so
     * they are not tied to this method's return.
     */
    override suspend fun runConnectionTrackerLoop(scope: CoroutineScope) {
        scope.launch {
            trackConnectionSettings()
        }
        // Used only to decide when to clear the link-expired flag; for example, two requests for
        // the same URL clear it once.
        var lastUrl: URI? = null
        var connectionHolder: ConnectionHandle? = null
        trackerChannel.consumeAsFlow().collect { event ->
            when (event) {
                is DisconnectRequest -> {
                    LOG.info("Connection Loop. Requested cancellation for connection")
                    // cancelAndJoin waits for the old job to finish before the next event is
                    // handled, so two connection jobs never overlap.
                    connectionHolder?.let { connection ->
                        connection.job?.cancelAndJoin()
                        connectionHolder = null
                    }
                }
                is NewConnectionRequest -> {
                    val newUri = event.url
                    if (newUri != lastUrl) {
                        ConnectionFlowService.getInstance().setLinkExpired(false)
                        lastUrl = newUri
                    }

                    // if we change only url, then change it in the scope and we don't need to restart the job
                    connectionHolder?.let { connection ->
                        if (connection.job.isActive) {
                            // Setting the StateFlow value wakes the first { } call in connectLoop,
                            // which cancels the current retry loop and reconnects with the new
                            // URL.
                            val infoFlow = connection.urlFlow
                            LOG.info("Connection Loop. Update url: <${infoFlow.value.url}> -> <$newUri>")
                            infoFlow.value = ThinClientConnectionInfoProvider(newUri)
                            return@collect
                        }
                    }

                    // Reached only when there is no handle or its job has already finished.
                    val args = ConnectionFlowArguments(userName = userName, url = newUri)
                    // Only a DefaultConnectionFlow starts a job and a link handler's flow is started as it is.
                    // Every other result terminates link handling and leaves connectionHolder unchanged.
                    when (val flow = (ConnectionFlowManager.getInstance() as ConnectionFlowManagerImpl).createConnectionFlow(args)) {
                        // we need to be sure that a connection flow was created successfully
                        is FailedConnectionState -> {
                            val state = ClientConnectionStateService.getInstance().getState().get()
                            LOG.info("Connection Loop. Connection flow creation has failed. Current state: $state")
                            linkConnectionHandling.terminate()
                        }
                        is UnsupportedUrl -> {
                            LOG.error("Connection Loop. Received unsupported url: $newUri")
                            linkConnectionHandling.terminate()
                        }

                        is FrontendDownloadHost -> {
                            LOG.error("Connection Loop. Current version is not compatible. Required: ${flow.requiredBuildNumber}, actual: ${flow.actualBuildNumber}")
                            linkConnectionHandling.terminate()
                        }

                        is DefaultConnectionFlow -> {
                            LOG.info("Connection Loop. Connection flow has been created successfully.")
                            // The tracker writes this StateFlow on later URL changes and
                            // connectLoop reads it, so it is the only channel for URL updates into
                            // a running job.
                            val connectionInfoFlow = MutableStateFlow(ThinClientConnectionInfoProvider(newUri))
                            // Launched in the caller's scope rather than inside collect, so the
                            // collector keeps receiving events while the connection runs.
                            connectionHolder = ConnectionHandle(connectionInfoFlow, scope.launch(CoroutineName("Connection Loop")) {
                                connectLoop(connectionInfoFlow, flow)
                            })
                        }
                        is LinkFlowConnector -> flow.start()
                    }
                }
            }
        }
    }

    /** Marks the link expired whenever the host announces a restart; a new URL clears the mark. */
    private suspend fun trackConnectionSettings() {
        HostRestartWatcher.watch()
    }

    /**
     * Each pass snapshots the current URL, runs a retry loop for it in a child scope, waits until
     * the flow holds a different URL, then cancels and repeats. Example: while running for A, the
     * tracker sets B; first returns, the A loop is cancelled and joined, and the next pass reads
     * B. The loop ends only when the job is cancelled or something throws.
     */
    private suspend fun connectLoop(settingsFlow: StateFlow<ThinClientConnectionInfoProvider>, connectionFlow: DefaultConnectionFlow) {
        do {
            currentCoroutineContext().ensureActive()
            // The snapshot lets first { } compare against the URL this attempt actually used.
            val connectionInfoProvider = settingsFlow.value
            LOG.info("Connection Loop. Connect to ${connectionInfoProvider.url}")
            val shouldBeReconnected = coroutineScope {
                val connectionJob = launch {
                    ConnectionRetryLoop(connectionFlow, settingsFlow, this@ConnectionLoop, connectionInfoProvider).run()
                }
                // reconnect once the url in the settings flow changes
                settingsFlow.first { it.url != connectionInfoProvider.url }
                // Joining ensures the old retry loop has fully stopped before the next pass starts
                // one for the new URL.
                connectionJob.cancelAndJoin()
                true
            }
        }
        while (shouldBeReconnected)
    }

    private fun isUrlChanged(currentUrl: URI, newUri: URI): Boolean {
        if (newUri != currentUrl) {
            LOG.info("Connection Loop. Connection url has been changed: $currentUrl -> $newUri")
            return true
        }
        return false
    }

    companion object {
        private val LOG = Logger.getInstance(ConnectionLoop::class.java)
    }
}
