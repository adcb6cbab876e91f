// Stand-in for the host platform.
package com.intellij.util.concurrency

import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/** The context of work started on behalf of the caller: a job of its own, cancelled when the work is given up. */
class ChildContext(val context: CoroutineContext, val job: Job?)

fun createChildContext(debugName: String): ChildContext {
  val job = Job()
  return ChildContext(job, job)
}
