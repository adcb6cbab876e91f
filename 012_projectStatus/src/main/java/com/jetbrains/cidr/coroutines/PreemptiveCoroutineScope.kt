package com.jetbrains.cidr.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A child scope of the parent scope where each launchCancelling cancels the job the previous one
 * started, so only the latest computation runs to its end.
 */
class PreemptiveCoroutineScope(name: String, parent: CoroutineScope) : CoroutineScope {
  override val coroutineContext: CoroutineContext =
    parent.coroutineContext + SupervisorJob(parent.coroutineContext[Job]) + CoroutineName(name)

  private var current: Job? = null

  /** Cancels the scope: the running computation and every later one. */
  fun cancel() {
    coroutineContext[Job]?.cancel()
  }

  @Synchronized
  fun launchCancelling(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
    current?.cancel()
    return launch(context, block = block).also { current = it }
  }
}
