package com.jetbrains.cidr.cpp.cmake.workspace.ui

import com.intellij.clion.projectStatus.isProjectAwareFile
import com.intellij.clion.projectStatus.notifications.EditorNotificationWarningProvider
import com.intellij.clion.projectStatus.notifications.NotificationType
import com.intellij.clion.projectStatus.notifications.ProjectNotification
import com.intellij.clion.projectStatus.popup.ProjectFixesProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.lang.daemon.OCFileScopeProvider
import org.jetbrains.annotations.Nls

/**
 * The project status of the projects of one CMake flavor: a loaded project without a model (its reload failed or never
 * ran) needs a reload; the fixes offered are the flavor's load action while no project is loaded, else its add-file
 * action for a source outside the project, and its configure action.
 */
abstract class FlavorProjectStatusAndFixesProviderBase(private val flavor: CMakeFlavor) : EditorNotificationWarningProvider, ProjectFixesProvider {
  abstract fun getProjectNeedsToBeReloadedText(): @Nls String

  abstract fun getAddFileToProjectAction(file: VirtualFile): AnAction

  abstract suspend fun getLoadProjectAction(project: Project): AnAction?

  abstract suspend fun getConfigureProjectAction(project: Project): AnAction?

  private fun isFlavorProject(project: Project) = CMakeProjectFlavorService.getInstance(project).flavor.uniqueId == flavor.uniqueId

  override suspend fun computeProjectNotification(project: Project, file: VirtualFile): ProjectNotification? {
    if (!isFlavorProject(project)) return null
    val workspace = CMakeWorkspace.getInstance(project)
    if (!workspace.isInitialized || workspace.model != null || !readAction { isProjectAwareFile(file, project) }) return null
    return ProjectNotification(NotificationType.Warning, getProjectNeedsToBeReloadedText(), "project.needs.reload")
  }

  override suspend fun collectFixes(project: Project, file: VirtualFile?, context: DataContext): List<AnAction>? {
    if (!isFlavorProject(project)) return null
    if (!CMakeWorkspace.getInstance(project).isInitialized) return listOfNotNull(getLoadProjectAction(project))
    val outOfProject = file != null && readAction { isProjectAwareFile(file, project) } &&
                       OCFileScopeProvider.waitGetProjectSourceLocationKind(project, file).isOutOfProject
    return listOfNotNull(if (outOfProject) getAddFileToProjectAction(file!!) else null, getConfigureProjectAction(project))
  }
}
