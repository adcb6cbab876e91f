// Stand-in for the host platform.
package com.intellij.host

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

/** Coroutine scopes of the host's components. */
object HostScopes {
  @JvmStatic
  fun newScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  @JvmStatic
  fun childScope(parent: CoroutineScope): CoroutineScope =
    CoroutineScope(parent.coroutineContext + SupervisorJob(parent.coroutineContext[Job]))

  @JvmStatic
  fun cancel(scope: CoroutineScope) = scope.cancel()

  /** Runs a suspending block to its end on the calling thread. */
  @JvmStatic
  fun <T> block(body: suspend CoroutineScope.() -> T): T = runBlocking { body() }
}
