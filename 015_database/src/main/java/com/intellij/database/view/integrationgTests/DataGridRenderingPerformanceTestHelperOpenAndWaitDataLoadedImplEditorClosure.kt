/*
 * Opens the given file in an editor and returns its data grid container. It obtains
 * FileEditorManager asynchronously, opens the file with focus inside a write-intent read action,
 * and only then asks the helper to select the table editor for that file.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.editor.DataGridContainer
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperOpenAndWaitDataLoadedImplEditorClosure(
  private val project: Project,
  private val vFile: VirtualFile
) : suspend (CoroutineScope) -> DataGridContainer {

  override suspend fun invoke(scope: CoroutineScope): DataGridContainer {
    val fem = project.serviceAsync<FileEditorManager>()
    writeIntentReadAction {
      fem.openEditor(OpenFileDescriptor(project, vFile), true)
    }
    // The !! turns a null result from the helper into a NullPointerException instead of returning
    // null.
    return DataGridRenderingPerformanceTestHelper.selectTableEditor(project, fem, vFile)!!
  }
}
