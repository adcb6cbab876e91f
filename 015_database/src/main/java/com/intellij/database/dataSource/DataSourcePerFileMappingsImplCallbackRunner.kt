package com.intellij.database.dataSource

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the optional callback passed to the asynchronous mapping update.
 */
internal class DataSourcePerFileMappingsImplCallbackRunner(
  private val callback: Runnable?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // A null callback is allowed and simply does nothing.
    callback?.run()
  }
}
