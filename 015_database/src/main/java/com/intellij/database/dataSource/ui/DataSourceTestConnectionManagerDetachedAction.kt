package com.intellij.database.dataSource.ui

import kotlinx.coroutines.CoroutineScope

// The detached work: the action itself.
internal class DataSourceTestConnectionManagerDetachedAction(private val action: suspend () -> Unit) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    action()
  }
}
