package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ClientToHostConnector
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import kotlinx.coroutines.flow.StateFlow

// Connects to the host described by the flow and hands the resulting connection data
// over to the connection flow runner, which does not return.
internal class ConnectAndRunSessionLambda(private val infoFlow: StateFlow<ThinClientConnectionInfoProvider>) {suspend operator fun invoke() {
        // Connection, fingerprint writing and the flow runner all share the lifetime and scope
        // supplied here.
        runWithLifetime { lifetime, scope ->
            // Connect while the progress dialog is shown.
            val data = ClientToHostConnector.connectWithProgressDialog(
                lifetime, scope, infoFlow, showCloseReconnect = true,
            )
            // Fingerprint is written before the runner starts, because the runner is treated as
            // never returning.
            writeFingerprint(data)
            // The session lambda receives the same data object, so both work against one
            // connection.
            ConnectionFlowRunner.runConnectionFlow(data, ConnectedSessionLambda(data))
        }
    }
}
