package com.intellij.platform.frontend.split.connection.loop

/**
 * Sealed, so every connection state is declared in this package.
 */
sealed interface ConnectionFlow {
    // Short label of this state
    val connectionName: String

    suspend fun start()
}
