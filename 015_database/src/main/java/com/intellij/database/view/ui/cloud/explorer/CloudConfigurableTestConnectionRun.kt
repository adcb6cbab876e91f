package com.intellij.database.view.ui.cloud.explorer

import kotlinx.coroutines.CoroutineScope

/**
 * Tests the connection via the databases panel and reports the result to the test connection action.
 */
internal class CloudConfigurableTestConnectionRun(
  private val action: CloudConfigurableTestConnectionAction,
  private val configurable: CloudConfigurable,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Assumes the databases panel exists, which holds once createComponent has run. The result is
   * passed to the action whatever it is.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    val result = configurable.myDatabasesPanel!!.testConnection(configurable.getProject())
    action.success(result)
  }
}
