package com.intellij.database.dataSource.ui

import kotlinx.coroutines.CoroutineScope

// Cancels the detached work (the statement) after the caller was cancelled.
internal class DataSourceTestConnectionManagerDetachedCancellation(private val cancellation: () -> Unit) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    cancellation()
  }
}
