/*
 * Opens the editor dialog for a preview's element identity when the renderer's component is
 * clicked.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.editor.HoverColoredRenderer
import com.intellij.database.schemaEditor.DbEditorDialogUi
import com.intellij.ide.DataManager
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

internal class InfoComponentMouseAdapter(
  private val renderer: HoverColoredRenderer,
  private val previewDataBase: DbImportDataPreviewManager.PreviewDataBase,
) : MouseAdapter() {
  override fun mouseClicked(e: MouseEvent) {
    // If the data context holds no dialog, the ?. call skips edit, but the click is still
    // consumed.
    DataManager.getInstance().getDataContext(renderer.component).getData(DbEditorDialogUi.KEY)?.edit(
      previewDataBase.myIdentity,
      true,
      true,
      false,
      true,
      true,
    )
    e.consume()
  }
}
