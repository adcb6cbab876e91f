// Stand-in for the host platform.
package com.intellij.host

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

/** Coroutine scopes of the host's components. */
object HostScopes {
  @JvmStatic
  fun newScope(): CoroutineScope = CoroutineScope(SupervisorJob() + CountingDispatcher())

  @JvmStatic
  fun childScope(parent: CoroutineScope): CoroutineScope =
    CoroutineScope(parent.coroutineContext + SupervisorJob(parent.coroutineContext[Job]))

  @JvmStatic
  fun cancel(scope: CoroutineScope) = scope.cancel()

  /** Runs a suspending block to its end on the calling thread. */
  @JvmStatic
  fun <T> block(body: suspend CoroutineScope.() -> T): T = runBlocking { body() }
}

/** The default dispatcher's threads, counting the blocks queued or running on them: a coroutine with none is suspended. */
class CountingDispatcher : CoroutineDispatcher() {
  private val pending = AtomicInteger()

  val isBusy: Boolean
    get() = pending.get() > 0

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    pending.incrementAndGet()
    Dispatchers.Default.dispatch(context, Runnable {
      try {
        block.run()
      }
      finally {
        pending.decrementAndGet()
      }
    })
  }
}
