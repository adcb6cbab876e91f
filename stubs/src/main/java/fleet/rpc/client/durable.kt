// Stand-in for the host platform's remote-call client.
@file:JvmName("DurableKt")
package fleet.rpc.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs the body against the backend; the in-process backend stand-in keeps its connection, so nothing is retried. */
suspend fun <T> durable(body: suspend CoroutineScope.() -> T): T = coroutineScope { body() }
