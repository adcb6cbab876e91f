/*
 * Enables a build action when some project module can be built by a registered ProjectTaskRunner,
 * and on click hands ProjectTaskManager a build of all modules. The subclass's isIncrementalBuild
 * flag is used both to probe the runners and to create the real task, so availability matches the
 * kind of build that runs.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskManager
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.impl.ModuleBuildTaskImpl
import com.jetbrains.cidr.cpp.execution.external.build.runners.CLionExternalProjectTaskContext
import javax.swing.Icon

abstract class CLionAbstractBuildProjectAction(private val isIncrementalBuild: Boolean, text: String, description: String? = null, icon: Icon? = null)
  : DumbAwareAction(text, description, icon) {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = getEventProject(e)
    val context = CLionExternalProjectTaskContext(e.dataContext)
    e.presentation.isEnabled = project != null && isAvailable(project, context)
  }

  /**
   * Builds a per-module task for each module and asks each runner whether it can run it. With two
   * modules where a runner accepts only the second, the result is true; with no modules it is
   * false.
   */
  fun isAvailable(project: Project, context: CLionExternalProjectTaskContext): Boolean {
    val taskRunners = ProjectTaskRunner.EP_NAME.extensionList
    return ModuleManager.getInstance(project).modules.any { module ->
      taskRunners.any { taskRunner ->
        taskRunner.canRun(project, ModuleBuildTaskImpl(module, isIncrementalBuild), context)
      }
    }
  }


  override fun actionPerformed(e: AnActionEvent) {
    val project = getEventProject(e)
    val context = CLionExternalProjectTaskContext(e.dataContext)
    // Availability is checked again at click time, so the click does nothing when no runner
    // accepts a module. When it passes, all modules are built, not only the ones a runner
    // accepted.
    if (project != null && isAvailable(project, context)) {
      val projectTaskManager = ProjectTaskManager.getInstance(project)
      projectTaskManager.run(context , projectTaskManager.createAllModulesBuildTask(isIncrementalBuild, project))
    }
  }
}
