/*
 * Shows a warning banner for editor files that the project recognises but whose source location
 * falls outside the project. All other files get no notification.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.clion.projectStatus.CLionProjectStatusBundle
import com.intellij.clion.projectStatus.isProjectAwareFile
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.OCFileScopeProvider

internal class DefaultEditorNotificationWarningProvider : EditorNotificationWarningProvider {

  override suspend fun computeProjectNotification(project: Project, file: VirtualFile): ProjectNotification? {
    // The awareness check runs inside a read action. Files it rejects return null before the
    // source location is looked up.
    val aware = readAction { isProjectAwareFile(file, project) }
    if (!aware) {
      return null
    }

    if (OCFileScopeProvider.waitGetProjectSourceLocationKind(project, file).isOutOfProject) {
      return ProjectNotification(
        type = NotificationType.Warning,
        notificationText = CLionProjectStatusBundle.message("project.status.widget.file.no.project"),
        kind = "file.doesnt.belong.to.project"
      )
    }

    return null
  }
}
