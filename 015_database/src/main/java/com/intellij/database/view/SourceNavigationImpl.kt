/*
 * Opens the editor for a database element's source file and moves the caret to that element.
 * Element source files that need reloading are reloaded asynchronously, and the offset is then
 * computed and applied later on the UI thread unless the project is disposed first. Other files
 * are handled at once. The offset is computed under modal progress, and navigation prefers the
 * composite DDL editor when a descriptor exists.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.editor.OpenDdlFileDescriptor
import com.intellij.database.editor.isCompositeEditorEnabled
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbTargetUtil
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.concurrency.Promise

internal class SourceNavigationImpl(private val dbElement: DbElement, private val virtualFile: VirtualFile, private val requestFocus: Boolean) {
  fun start() {
    if (virtualFile !is DatabaseElementSourceVirtualFileImpl) {
      calculateOffsetAndNavigate()
      return
    }
    val vf = virtualFile

    if (DatabaseEditorHelper.needsReload(vf)) {
      val project = dbElement.project
      val promise: Promise<Void> = DatabaseEditorHelper.reloadIfNeeded(dbElement.project, vf)
      promise.onSuccess {
        ApplicationManager.getApplication().invokeLater({ calculateOffsetAndNavigate() }, project.disposed)
      }
      // Without the composite editor, the file opens at offset 0 right away, and the caret moves
      // again once the reload finishes.
      if (!isCompositeEditorEnabled()) navigate(0)
    }
    else {
      calculateOffsetAndNavigate()
    }
  }

  private fun calculateOffsetAndNavigate() {
    val project = dbElement.project
    val s = DatabaseBundle.message("progress.title.computing.target.symbol")
    val offset = ActionUtil.underModalProgress(project, s) { DbTargetUtil.calcTargetOffset(project, virtualFile, dbElement as DasObject) }.toInt()
    navigate(offset)
  }

  /**
   * Falls back to plain PSI navigation when the composite editor is off or no descriptor is
   * produced.
   */
  private fun navigate(offset: Int) {
    if (isCompositeEditorEnabled()) {
      val descriptor = createDataFileDescriptor(dbElement)
      if (descriptor != null) {
        OpenDdlFileDescriptor(descriptor.project, descriptor.file, dbElement, offset).navigate(requestFocus)
        return
      }
    }
    PsiNavigationSupport.getInstance().createNavigatable(dbElement.project, virtualFile, offset).navigate(requestFocus)
  }
}
