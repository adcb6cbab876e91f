/*
 * Suspend predicate, meant for repeated polling, that reports whether a data grid editor has
 * finished loading a non-empty page.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.editor.DataGridContainer
import com.intellij.database.run.ui.DataAccessType
import kotlinx.coroutines.CoroutineScope

/**
 * Returns `true` when page loading has finished and the grid contains rows.
 */
internal class DataGridRenderingPerformanceTestHelperDataLoadedCheck(
  private val editor: DataGridContainer,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    // Pending events are flushed first so that queued UI updates show up in the loading flag and
    // row count read below.
    DataGridRenderingPerformanceTestHelper.dispatchEvents()
    val panel = editor.dataGrid.panel
    return !panel.component.isLoading &&
           editor.dataGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).rowCount > 0
  }
}
