/*
 * Contract for extensions that report a widget status for a project and optional current file, or
 * null for none.
 */
package com.intellij.clion.projectStatus.widget

import com.intellij.openapi.application.readAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

interface WidgetStatusProvider {
  /**
   * Returns null unless overridden, so a provider overriding neither method reports nothing.
   */
  @Deprecated("Use WidgetStatusProvider.computeWidgetStatus() instead")
  @ApiStatus.ScheduledForRemoval
  fun getWidgetStatus(project: Project, currentFile: VirtualFile?): WidgetStatus? = null

  // By default falls back to the legacy synchronous provider under a read action
  suspend fun computeWidgetStatus(project: Project, currentFile: VirtualFile?): WidgetStatus? =
    readAction { getWidgetStatus(project, currentFile) }

  companion object {
    /**
     * Implementations are registered under this extension point id.
     */
    val EP_NAME: ExtensionPointName<WidgetStatusProvider> = ExtensionPointName.create("cidr.project.widget.widgetStatusProvider")
  }
}
