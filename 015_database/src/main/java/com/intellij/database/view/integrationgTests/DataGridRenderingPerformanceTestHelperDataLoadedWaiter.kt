/*
 * Suspendable callable that ignores its scope argument and passes the editor given at construction
 * to the helper's catchErrorOrWaitDataLoaded.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.editor.DataGridContainer
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperDataLoadedWaiter(
  private val editor: DataGridContainer
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    DataGridRenderingPerformanceTestHelper.catchErrorOrWaitDataLoaded(editor)
  }
}
