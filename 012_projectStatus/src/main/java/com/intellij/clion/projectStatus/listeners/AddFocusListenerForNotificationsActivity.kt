/*
 * At project startup, registers a focus listener on the global editor event multicaster. When one
 * of this project's editors gains focus, the listener requests a project-status update for that
 * editor's file. The listener's lifetime is bound to the project-level DisposablePluginService.
 */
package com.intellij.clion.projectStatus.listeners

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class AddFocusListenerForNotificationsActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    // If the multicaster is not an EditorEventMulticasterEx, the safe cast yields null and no
    // listener is registered.
    val pluginDisposable: Disposable = project.serviceAsync<DisposablePluginService>()

    (EditorFactory.getInstance().eventMulticaster as? EditorEventMulticasterEx)?.addFocusChangeListener(
      object : FocusChangeListener {
        override fun focusGained(editor: Editor) {
          // The multicaster reports focus changes for editors of every open project, so editors of
          // other projects are filtered out by identity.
          if (editor.project !== project) return
          editor.virtualFile?.let { file -> project.requestProjectStatusUpdate(file) }
        }
      },
      pluginDisposable
    )
  }
}
