@file:JvmName("ConnectionCancelling")

package com.intellij.database.dataSource

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs the work on the connection; when the indicator is cancelled while it runs, the statement running on the connection
 * is interrupted (once), so the work fails with the server's cancellation error instead of running on.
 */
fun <T> withCancelling(connection: DatabaseConnection, indicator: ProgressIndicator, work: () -> T): T {
  val interruptible = connection as? InterruptibleDatabaseConnection ?: return work()
  val interrupted = AtomicBoolean()
  val watcher = AppExecutorUtil.getAppScheduledExecutorService().scheduleWithFixedDelay({
    if (indicator.isCanceled && interrupted.compareAndSet(false, true)) {
      runCatching { interruptible.interrupt() }
    }
  }, 100, 100, TimeUnit.MILLISECONDS)
  try {
    return work()
  }
  finally {
    watcher.cancel(false)
  }
}
