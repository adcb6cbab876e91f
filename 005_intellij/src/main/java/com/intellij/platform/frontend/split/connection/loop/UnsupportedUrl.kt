package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.PlatformFrontendSplitConnectionBundle
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import java.net.URI

/**
 * Terminal state for a URL no connection handler accepts: starting it records the URL as
 * unsupported in the final client connection state.
 */
internal class UnsupportedUrl(val url: URI) : ConnectionFlow {
    override val connectionName: String = "Unsupported URL"

    override suspend fun start() {
        ClientConnectionStateService.setTerminalState(ConnectionCode.CONNECTION_PROBLEM.value,
                                                      PlatformFrontendSplitConnectionBundle.message("connection.unsupported.url", url))
    }
}
