/*
 * Suspend closure that measures rendering performance for the data grid container selected in the
 * project and returns the helper's metrics as a list of strings.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.editor.DataGridContainer
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperMeasureActiveDataGridRenderingPerformanceClosure(
  private val project: Project,
) : suspend (CoroutineScope) -> List<String> {
  override suspend fun invoke(scope: CoroutineScope): List<String> {
    // The `!!` throws NullPointerException when the helper returns no selected container.
    val container: DataGridContainer = DataGridRenderingPerformanceTestHelper.getSelectedDataGridContainer(project)!!
    return DataGridRenderingPerformanceTestHelper.measureDataGridRenderingPerformance(container)
  }
}
