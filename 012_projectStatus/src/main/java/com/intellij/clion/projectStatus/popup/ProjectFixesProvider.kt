/*
 * Extension point through which plugins contribute fix actions for a project, optionally for its
 * current file, with a data context. Implementations registered under EP_NAME are queried through
 * the suspending collectFixes, which may return null.
 */
package com.intellij.clion.projectStatus.popup

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface ProjectFixesProvider {
  suspend fun collectFixes(project: Project, file: VirtualFile?, context: DataContext): List<AnAction>?

  companion object {
    val EP_NAME = ExtensionPointName.create<ProjectFixesProvider>("cidr.project.popup.projectFixesProvider")
  }
}
