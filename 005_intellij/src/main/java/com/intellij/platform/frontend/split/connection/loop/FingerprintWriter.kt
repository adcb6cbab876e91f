package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ProtocolConnectionData
import com.jetbrains.rd.platform.codeWithMe.fingerprint.ClientFingerprint
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.connection.ThinClientConnectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

fun writeFingerprint(connectionData: ProtocolConnectionData) {
    val link = connectionData.connectionData.originalUrl
    // A failing host-name lookup must not stop the fingerprint being written, so it falls back to
    // a placeholder.
    val hostName = runCatching { ThinClientConnectionManager.getHostName() }.getOrElse { "<unknown>" }
    val clientFingerprint = ClientFingerprint.from(link, hostName)
    FingerprintJsonManager().writeSessionFingerprint(clientFingerprint)
}

internal suspend inline fun <T> runWithLifetime(noinline block: suspend (Lifetime, CoroutineScope) -> T): T {
    return runWithLifetimeScope(block)
}

/**
 * The lifetime spans exactly the block's run: it is terminated on success, failure or
 * cancellation.
 */
private suspend fun <T> runWithLifetimeScope(block: suspend (Lifetime, CoroutineScope) -> T): T {
    val lifetimeDefinition = LifetimeDefinition()
    return try {
        coroutineScope {
            //we're recreating a separate scope so that if something fails in the coroutine scope - the whole coroutine scope will be canceled
            //then the lifetime will fail and all rd entities bound to this lifetime will fail too
            LifetimeScopedRunner(
                block = block,
                lifetime = lifetimeDefinition
            )(this)
        }
    } finally {
        // NonCancellable lets termination finish even when the caller's coroutine was cancelled,
        // so rd entities bound to the lifetime are still released.
        withContext(NonCancellable) {
            LifetimeTerminateBlock(lifetimeDefinition)
        }
    }
}
