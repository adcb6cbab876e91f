package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.editor.OpenDdlFileDescriptor
import com.intellij.database.editor.isCompositeEditorEnabled
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbTargetUtil
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile

internal class SourceNavigationImpl(
  private val dbElement: DbElement,
  private val virtualFile: VirtualFile,
  private val requestFocus: Boolean,
) {
  /**
   * Files that are not database element sources navigate at once. Stale sources are reloaded
   * first, and the offset is computed once the reload succeeds.
   */
  fun start() {
    val dataVirtualFile = virtualFile as? DatabaseElementSourceVirtualFileImpl
    if (dataVirtualFile == null) {
      calculateOffsetAndNavigate()
      return
    }
    if (DatabaseEditorHelper.needsReload(dataVirtualFile)) {
      val project = dbElement.project
      DatabaseEditorHelper.reloadIfNeeded(dbElement.project, dataVirtualFile).onSuccess {
        // Runs on the UI thread, and not once the project is disposed.
        ApplicationManager.getApplication().invokeLater({
          calculateOffsetAndNavigate()
        }, project.disposed)
      }
      // Without the composite editor, it also navigates to offset 0 right away and does not wait
      // for the reload.
      if (!isCompositeEditorEnabled()) {
        navigate(0)
      }
    }
    else {
      calculateOffsetAndNavigate()
    }
  }

  private fun calculateOffsetAndNavigate() {
    val project = dbElement.project
    // The target offset is computed under a modal progress with a title.
    val offset = ActionUtil.underModalProgress(project, DatabaseBundle.message("progress.title.computing.target.symbol")) {
      DbTargetUtil.calcTargetOffset(project, virtualFile, dbElement)
    }
    navigate(offset)
  }

  private fun navigate(offset: Int) {
    if (isCompositeEditorEnabled()) {
      // with the composite editor, open the element's DDL through its data file descriptor
      val descriptor = dbElement.createDataFileDescriptor()
      // With no data file descriptor, it falls back to plain file navigation at the same offset.
      if (descriptor != null) {
        OpenDdlFileDescriptor(descriptor.project, descriptor.file, dbElement, offset).navigate(requestFocus)
        return
      }
    }
    PsiNavigationSupport.getInstance()
      .createNavigatable(dbElement.project, virtualFile, offset).navigate(requestFocus)
  }

}
