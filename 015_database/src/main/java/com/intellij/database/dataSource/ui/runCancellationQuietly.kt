/*
 * Runs a cancellation callback, logging any Throwable at debug level instead of propagating it.
 */
package com.intellij.database.dataSource.ui

private inline fun runCancellationQuietly(crossinline cancellation: () -> Unit) = try {
  cancellation()
} catch (ignore: Throwable) {
  logger.debug(ignore)
}
