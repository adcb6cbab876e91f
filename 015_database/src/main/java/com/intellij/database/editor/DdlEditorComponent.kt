/*
 * Wraps an optional text editor in a loading panel. For database element source files, it shows a
 * loading indicator while the DDL is reloaded if needed. The panel is registered on the
 * component's own disposable.
 */
package com.intellij.database.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLoadingPanel
import org.jetbrains.concurrency.await
import java.awt.BorderLayout
import javax.swing.JPanel

class DdlEditorComponent(
  private val project: Project,
  private val virtualFile: VirtualFile,
  codeEditor: TextEditor?,
) {
  internal val disposable: Disposable = Disposer.newDisposable()
  private val ddlLoadingPanel: JBLoadingPanel

  internal val component: JBLoadingPanel get() = ddlLoadingPanel

  init {
    ddlLoadingPanel = JBLoadingPanel(BorderLayout(), disposable)
    // With no text editor, an empty panel fills the center, so the loading panel still has
    // content.
    val editorComponent = codeEditor?.component ?: JPanel()
    ddlLoadingPanel.add(editorComponent, BorderLayout.CENTER)
  }

  internal suspend fun loadDdlCode() {
    // Any other file type returns at once without touching the loading indicator.
    val codeFile = virtualFile as? DatabaseElementSourceVirtualFileImpl ?: return
    ddlLoadingPanel.setLoadingText(DatabaseBundle.message("editor.tab.ddl.loading"))
    ddlLoadingPanel.startLoading()
    try {
      @Suppress("DEPRECATION")
      val action = DatabaseEditorHelper.reloadIfNeeded(project, codeFile)
      // Suspends until the reload promise completes.
      action.await()
    }
    finally {
      // Placed in finally so the indicator stops even if reloading fails or the coroutine is
      // cancelled.
      ddlLoadingPanel.stopLoading()
    }
  }
}
