package com.intellij.database.dataSource.ui

import kotlinx.coroutines.CoroutineScope

// Tests the connections of the given session templates one after another.
internal class DataSourceTestConnectionManagerTestConnectionAsyncClosure(
  private val sessionTemplateId: List<String>,
  private val manager: DataSourceTestConnectionManager,
  private val checkConfiguration: Boolean,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Tests run sequentially, each awaited before the next starts; an exception stops the
    // remaining ones.
    sessionTemplateId.forEach {
      manager.testConnection(it, checkConfiguration)
    }
  }
}
