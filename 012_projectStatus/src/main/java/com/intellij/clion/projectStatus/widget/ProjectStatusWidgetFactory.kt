/*
 * Registers the project status widget with the status bar and offers it only while the project's
 * UI kind is Widget. Each widget is initialized right after creation, so it receives status update
 * requests from the start.
 */
package com.intellij.clion.projectStatus.widget

import com.intellij.clion.projectStatus.CLionProjectStatusBundle
import com.intellij.clion.projectStatus.ProjectStatusUIService
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory

class ProjectStatusWidgetFactory : StatusBarWidgetFactory {

  override fun getId(): String = ID

  override fun getDisplayName(): String = CLionProjectStatusBundle.message("project.status.widget.display.name")

  override fun isAvailable(project: Project): Boolean = ProjectStatusUIService.getInstance(project).getUiKind() == ProjectStatusUIService.UIKind.Widget

  override fun createWidget(project: Project): StatusBarWidget = ProjectStatusWidget(project).also { it.initialize() }

  companion object {
    const val ID: String = "projectStatusWidgetProvider"
  }
}
