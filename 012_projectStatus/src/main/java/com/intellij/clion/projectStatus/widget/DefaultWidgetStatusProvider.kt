/*
 * Computes the project status widget state through ordered checks. With no initialized workspace,
 * it returns a project-scope warning whose message depends on whether the current file is
 * project-aware. Next, a project-aware current file that lies outside the project yields a
 * file-scope warning. Otherwise the project is reported as configured. Each result carries a fixed
 * kind string that identifies the case.
 */
package com.intellij.clion.projectStatus.widget

import com.intellij.clion.projectStatus.CLionProjectStatusBundle.message
import com.intellij.clion.projectStatus.isProjectAwareFile
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.OCFileScopeProvider
import com.jetbrains.cidr.project.workspace.CidrWorkspace

/**
 * Open, so subclasses can override computeWidgetStatus.
 */
open class DefaultWidgetStatusProvider : WidgetStatusProvider {
  override suspend fun computeWidgetStatus(project: Project, currentFile: VirtualFile?): WidgetStatus {
    val workspaces = CidrWorkspace.getInitializedWorkspaces(project)

    if (workspaces.isEmpty()) {
      // The project-aware check runs inside a read action and is skipped when there is no current
      // file.
      val msg = if (currentFile != null && readAction { isProjectAwareFile(currentFile, project) }) {
        message("project.status.widget.not.configured.code.insight")
      }
      else {
        message("project.status.widget.not.configured")
      }
      return DefaultWidgetStatus(Status.Warning, Scope.Project, msg, "project.is.not.configured")
    }

    // The file check runs only once at least one workspace is initialized. Only project-aware
    // files wait for their source location kind.
    if (currentFile != null && readAction { isProjectAwareFile(currentFile, project) }) {
      val locationKind = OCFileScopeProvider.waitGetProjectSourceLocationKind(project, currentFile)
      if (locationKind.isOutOfProject) {
        return DefaultWidgetStatus(Status.Warning, Scope.File,
                                   message("project.status.widget.file.no.project"),
                                   "file.doesnt.belong.to.project")
      }
    }


    return DefaultWidgetStatus(Status.OK, Scope.Project, message("project.status.widget.configured"),
                               "project.is.configured")
  }
}
