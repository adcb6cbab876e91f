/*
 * Deletes every CMake build directory configured for the project and then forces a full workspace
 * reload, as an action tied to one CMake flavor. actionPerformed launches a coroutine on the
 * default dispatcher, so cleanOutputDirectories suspends until every deletion finishes before the
 * reload is scheduled. cleanOutputDirectories first turns each directory into a MachinePath on its
 * environment's host machine. It then deletes the directories one by one under a background
 * progress indicator.
 */
package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.MachinePath
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.actions.FlavoredCMakeAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.cpp.cmake.workspace.DeletionNotificationConfig
import com.jetbrains.cidr.cpp.cmake.workspace.deleteFilesWithExceptionHandlingSuspend
import com.jetbrains.cidr.cpp.notifications.showUntrustedProjectLoadDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class AbstractCleanBuildDirsAndReloadAction(flavor: CMakeFlavor) : FlavoredCMakeAction(flavor) {
  init {
    templatePresentation.text = CMakeBundle.message("cmake.action.cleanBuildDirAndReload.text")
    templatePresentation.description = CMakeBundle.message("cmake.action.cleanBuildDirAndReload.description")
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when the event gives no CMake workspace.
    val cMakeWorkspace = CMakeProjectAction.getCMakeActionWorkspace(e) ?: return
    if (showUntrustedProjectLoadDialog(cMakeWorkspace.project)) {
      e.coroutineScope.launch(Dispatchers.Default) {
        cleanOutputDirectories(cMakeWorkspace.project)
        // Comes after cleaning, so the forced reload never sees stale build output.
        cMakeWorkspace.scheduleReload(CMakeWorkspaceReloadTask.force())
      }
    }
  }

  suspend fun cleanOutputDirectories(project: Project) {
    val outputDirectoriesToClean = CMakeSettings.getCMakeBuildDirectories(project).map { (path, environment) ->
      val hostMachine = environment.hostMachine
      // Rebuilds the path through the environment's host machine, so deletion works on that
      // machine's filesystem.
      MachinePath(hostMachine, hostMachine.getPath(path.toString()))
    }

    val progressTitle = CMakeBundle.message("cmake.progress.cleaning.output.directories")
    withBackgroundProgress(project,  progressTitle) {
      for (machinePath in outputDirectoriesToClean) {
        val errorNotificationConfig = DeletionNotificationConfig(
          notificationGroupId = "cmake-clear-files-notifications",
          notificationMessage = CMakeBundle.message("could.not.clear.cmake.output", machinePath.path.toString(), flavor.getProjectType()),
          accessDeniedSubtitle = CMakeBundle.message("could.not.clear.cmake.output.description")
        )
        // One call per directory, so each failure notification names that directory and the
        // flavor's project type.
        deleteFilesWithExceptionHandlingSuspend(project, errorNotificationConfig, listOf(machinePath))
      }
    }
  }
}
