/*
 * Turns CMake workspace events into work on the project's CMakeEnvironmentStateTaskQueue.
 * Initialization schedules a task with true, and a reload that finishes without being canceled
 * schedules one with false. Shutdown cancels all queued work. Clearing the generation directory
 * cancels all work and sets isSkipNextTask; the next reloadingFinished clears that flag. The
 * ForceRecheck action schedules a task with true on demand.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.project.workspace.ParameterizedCidrWorkspaceListener
import java.nio.file.Path

class CMakeEnvironmentStateChecker(val project: Project) : ParameterizedCidrWorkspaceListener<CMakeWorkspace>(
  CMakeWorkspace::class.java), CMakeWorkspaceListener {
  companion object {
    internal val LOG: Logger = Logger.getInstance(CMakeEnvironmentStateChecker::class.java)
  }

  override fun initializedT(workspace: CMakeWorkspace) {
    project.service<CMakeEnvironmentStateTaskQueue>().scheduleTask(true)
  }

  override fun reloadingFinished(canceled: Boolean) {
    val taskQueue = project.service<CMakeEnvironmentStateTaskQueue>()
    if (!canceled) {
      taskQueue.scheduleTask(false)
    }
    // The flag is cleared even when the reload was canceled, so a skip request never outlives one
    // reload.
    taskQueue.isSkipNextTask = false
  }

  override fun shutdownT(workspace: CMakeWorkspace) {
    project.service<CMakeEnvironmentStateTaskQueue>().cancelAll()
  }

  override fun generationDirCleared(generationDir: Path) {
    project.service<CMakeEnvironmentStateTaskQueue>().run {
      cancelAll()
      // The queue is emptied before the skip flag is raised.
      isSkipNextTask = true
    }
  }

  class ForceRecheck : CMakeProjectAction() {
    override fun actionPerformed(e: AnActionEvent) {
      // Does nothing when the event has no CMake workspace.
      val cMakeWorkspace = getCMakeActionWorkspace(e) ?: return
      cMakeWorkspace.project.service<CMakeEnvironmentStateTaskQueue>().scheduleTask(true)
    }
  }
}
