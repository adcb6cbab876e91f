/*
 * Starts or stops the loading animation on each text editor open for the file whose component is a
 * JBLoadingPanel, and does nothing once the project is disposed.
 */
@file:JvmName("DdlEditorContentLoaderKt")

package com.intellij.database.editor

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLoadingPanel

internal fun setVisualProgress(project: Project, file: VirtualFile, value: Boolean) {
  if (project.isDisposed) return
  val editors = FileEditorManager.getInstance(project).getAllEditors(file)
  for (fileEditor in editors) {
    if (fileEditor !is TextEditor) continue
    val editorComponent = fileEditor.getComponent() as? JBLoadingPanel
    if (editorComponent != null) {
      if (value) editorComponent.startLoading() else editorComponent.stopLoading()
    }
  }
}
