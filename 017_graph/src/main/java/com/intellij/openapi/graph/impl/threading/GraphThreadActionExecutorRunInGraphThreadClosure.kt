package com.intellij.openapi.graph.impl.threading

import kotlinx.coroutines.CoroutineScope

// Suspend block that runs the given action in the receiving coroutine scope.
internal class GraphThreadActionExecutorRunInGraphThreadClosure(
  private val func: () -> Unit
) : suspend CoroutineScope.() -> Unit {
  /**
   * Scope is unused; func runs synchronously on the invoking coroutine's thread.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    func()
  }
}
