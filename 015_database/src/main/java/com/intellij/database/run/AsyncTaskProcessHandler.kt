/*
 * Runs an asynchronous task under a progress indicator and reports it as an IDE process. start
 * launches the task, then calls startNotify. When the task completes, success ends the process
 * with exit code 0, and failure ends it with exit code 1 through onError. Destroying the process
 * cancels the shared indicator.
 */
package com.intellij.database.run

import com.intellij.database.util.AsyncTask
import com.intellij.database.util.AsyncUtil
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator

import java.io.OutputStream

open class AsyncTaskProcessHandler : ProcessHandler() {
  protected val LOG: Logger = Logger.getInstance(javaClass)
  private val indicator = AsyncUtil.markAsyncFriendly(EmptyProgressIndicator(), true)

  fun start(s: () -> AsyncTask<*>) {
    indicator.start()
    val completion = AsyncUtil.underProgress({ s() }, indicator)
    startNotify()
    completion.whenComplete(null) { _, th ->
      if (th != null) onError(th) else notifyProcessTerminated(0)
    }
  }

  private fun onError(e: Throwable) {
    // A cancellation prints "Canceled" and is not logged; any other error prints its message, or
    // its toString when the message is null.
    val s = if (AsyncUtil.isCancellation(e)) "Canceled" else e.message ?: e.toString()
    notifyTextAvailable(s, ProcessOutputTypes.STDERR)
    if (!AsyncUtil.isCancellation(e)) LOG.warn(e)
    notifyProcessTerminated(1)
  }

  override fun getProcessInput(): OutputStream? = null
  override fun detachIsDefault() = false
  override fun detachProcessImpl() {}
  override fun destroyProcessImpl() { indicator.cancel() }
}
