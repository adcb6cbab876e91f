/*
 * Defines the extension point contract for contributors of editor project notifications. The
 * suspending computeProjectNotification is the entry point. By default it calls the deprecated
 * blocking getProjectNotification inside a read action, and that method returns null unless
 * overridden, so implementations of only the old method still take effect.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.openapi.application.readAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

interface EditorNotificationWarningProvider {
  @Deprecated(message = "Use EditorNotificationWarningProvider.computeProjectNotification() instead", )
  @ApiStatus.ScheduledForRemoval
  fun getProjectNotification(project: Project, file: VirtualFile): ProjectNotification? = null

  suspend fun computeProjectNotification(project: Project, file: VirtualFile): ProjectNotification? {
    return readAction { getProjectNotification(project, file) }
  }

  companion object {
    val EP_NAME: ExtensionPointName<EditorNotificationWarningProvider> = ExtensionPointName.create(
      "cidr.project.notifications.editorNotificationWarningProvider"
    )
  }
}
