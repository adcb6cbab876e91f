/*
 * Terminal connection state: starting it records the failure code and message with the client
 * connection state service.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService

internal class FailedConnectionState(val connectionCode: ConnectionCode, val message: String) : ConnectionFlow {
    private val status: String = "Failed"

    override val connectionName: String
        get() = status

    override suspend fun start() {
        // Passes the code's value rather than the code object itself.
        ClientConnectionStateService.setTerminalState(this.connectionCode.value, this.message)
    }
}
