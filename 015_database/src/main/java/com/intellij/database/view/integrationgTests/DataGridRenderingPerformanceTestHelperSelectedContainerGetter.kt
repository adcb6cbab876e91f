/*
 * Suspend getter that returns the project's currently selected file editor as a data grid
 * container.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.editor.DataGridContainer
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperSelectedContainerGetter(
  private val project: Project,
) : suspend (CoroutineScope) -> DataGridContainer {
  override suspend fun invoke(scope: CoroutineScope): DataGridContainer {
    val selectedEditor = FileEditorManager.getInstance(project).selectedEditor
    // The `as?` cast yields null for an editor that is not a grid and for no selection, so both
    // cases throw AssertionError naming the editor that was found.
    return selectedEditor as? DataGridContainer
           ?: throw AssertionError("Expected selected DataGridContainer editor, got $selectedEditor")
  }
}
