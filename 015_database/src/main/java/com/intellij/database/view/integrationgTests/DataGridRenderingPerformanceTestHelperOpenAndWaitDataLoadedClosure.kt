/*
 * Suspendable callable that stores a project and a path. When invoked, it ignores the scope and
 * returns the DataGridContainer that the helper's openAndWaitDataLoadedImpl yields.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.editor.DataGridContainer
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperOpenAndWaitDataLoadedClosure(
  private val project: Project,
  private val path: String
) : suspend (CoroutineScope) -> DataGridContainer {

  override suspend fun invoke(scope: CoroutineScope): DataGridContainer {
    return DataGridRenderingPerformanceTestHelper.openAndWaitDataLoadedImpl(project, path)
  }
}
