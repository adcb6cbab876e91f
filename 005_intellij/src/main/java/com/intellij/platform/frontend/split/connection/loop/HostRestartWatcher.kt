package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.split.connection.impl.ConnectionFlowService

/**
 * Watches backend announcements about an imminent host restart and marks the connection link as expired.
 */
internal object HostRestartWatcher {

    suspend fun watch() {
        // Suspends for as long as the announcement flow runs, expiring the link once for every
        // restart emitted.
        ConnectionFlowService.getInstance().hostWillRestart.collect(LinkExpiredSignal)
    }
}
