package com.jetbrains.cidr.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.ThrowableComputable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Runs pieces of the run and debug code where they must run: on the event dispatch thread, or around a process that
 * must not outlive its caller.
 */
object CidrCoroutineHelper {
  /** Runs the computation on the event dispatch thread and waits for it; what it throws is thrown here. */
  @JvmStatic
  fun <T> runOnEDT(computable: ThrowableComputable<T, Exception>): T {
    val application = ApplicationManager.getApplication()
    if (application.isDispatchThread) return computable.compute()
    var result: Result<T>? = null
    application.invokeAndWait { result = runCatching { computable.compute() } }
    return result!!.getOrThrow()
  }

  /** Runs the blocking computation off the event dispatch thread (on a pooled thread when called there) and waits for it. */
  @JvmStatic
  fun <T> runOnIO(computable: ThrowableComputable<T, Exception>): T {
    val application = ApplicationManager.getApplication()
    if (!application.isDispatchThread) return computable.compute()
    val task = java.util.concurrent.FutureTask(java.util.concurrent.Callable { computable.compute() })
    application.executeOnPooledThread(task)
    try {
      return task.get()
    }
    catch (e: java.util.concurrent.ExecutionException) {
      throw e.cause ?: e
    }
  }

  /** Runs the computation on this thread, under the caller's progress (which the host keeps per thread) and context. */
  @JvmStatic
  fun <T> runWithContextPropagationAndIndicator(computation: () -> T): T = computation()

  /** Makes a process and hands it to the body; when the body is cancelled or fails, the process is destroyed. */
  @JvmStatic
  suspend fun <H : ProcessHandler, T> withProcessHandleDestroy(supplier: suspend () -> H, body: suspend CoroutineScope.(H) -> T): T {
    val handler = supplier()
    try {
      return coroutineScope { body(handler) }
    }
    catch (e: Throwable) {
      if (!handler.isProcessTerminated) handler.destroyProcess()
      throw e
    }
  }
}
