/*
 * Coroutine body that collects provider errors from the panel's flow until the scope is cancelled.
 * Cancellation exceptions are ignored. A CloudDataSourceProviderException arriving while the tree
 * modifier is active is attached to the tree; any other exception is shown as an error
 * notification through the configurable.
 */
package com.intellij.database.view.ui.cloud.explorer

import com.intellij.database.cloud.explorer.CloudDataSourceProviderException
import com.intellij.database.util.AsyncUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

internal class CloudDatabasesPanelCreateErrorConsumerClosure(
  private val flow: MutableSharedFlow<Exception>,
  private val panel: CloudDatabasesPanel,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    flow.collect { exception ->
      if (AsyncUtil.isCancellation(exception)) {
        return@collect
      }
      if (panel.myTreeModifier.isActive() && exception is CloudDataSourceProviderException) {
        panel.myTreeModifier.collectError(exception)
      }
      else {
        panel.configurable.showError(exception)
      }
    }
  }
}
