// Stand-in for the host platform.
@file:JvmName("FloatingToolbarProviderKt")
package com.intellij.openapi.editor.toolbar.floating

import com.intellij.host.HostEditorArea
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext

/** Supplies a toolbar that floats over the editors it applies to (extension point com.intellij.editorFloatingToolbarProvider). */
interface FloatingToolbarProvider {
  val autoHideable: Boolean
  val actionGroup: ActionGroup
  val showingTime: Int get() = 150
  val hidingTime: Int get() = 150

  fun isApplicable(dataContext: DataContext): Boolean = true

  fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable) {}
}

/** Whether the context's editor is one of the file editors of the main editor area. */
val DataContext.isInsideMainEditor: Boolean
  get() = getData(CommonDataKeys.EDITOR)?.let { HostEditorArea.isFileEditor(it) } ?: false
