/*
 * This provider supplies the explicit-target before-run task, but only for
 * CMakeAppRunConfiguration. It describes the task, creates it and lets the user edit it in a
 * dialog. executeTask uses the mixin's default. convertBuildAndRunConfigurations and
 * executeCMakeTask are the overrides that turn the task's state into a build of a single target.
 * All of them read and write the task's shared state object, where an explicit target name takes
 * priority over a predefined one.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskManager
import com.intellij.ui.components.dialog
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.CidrExecutionBundle
import com.jetbrains.cidr.cpp.CMakeBundle
import icons.CMakeIcons
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import javax.swing.Icon
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class CMakeExplicitTargetBeforeRunTaskProvider : BeforeRunTaskProvider<CMakeExplicitTargetBeforeRunTask>(),
                                                 CMakeBeforeRunTaskProviderMixin<CMakeExplicitTargetBeforeRunTask> {
  override fun getId(): Key<CMakeExplicitTargetBeforeRunTask> = ID

  override fun getName(): String = CMakeBundle.message("cmake.explicit.target.task.name")

  /**
   * The explicit name wins over the predefined one. For example, explicit null and predefined
   * "app" gives the message with "app", and when both are null the plain task name is returned.
   */
  override fun getDescription(task: CMakeExplicitTargetBeforeRunTask): String {
    val explicitTargetName = task.state.explicitTargetName
    val predefinedTargetName = task.state.predefinedTargetName

    return if (explicitTargetName != null || predefinedTargetName != null)
      CMakeBundle.message("cmake.explicit.target.task.name.with.target",
                          explicitTargetName ?: predefinedTargetName)
    else
      name
  }

  override fun getIcon(): Icon = CMakeIcons.CMake

  /**
   * Returning false allows several of these tasks on the same run configuration.
   */
  override fun isSingleton(): Boolean = false

  override fun isConfigurable(): Boolean = true

  override fun createTask(configuration: RunConfiguration): CMakeExplicitTargetBeforeRunTask? {
    if (!canExecuteTask(configuration)) return null

    // A new task starts with the all-targets item's name as its explicit target.
    return CMakeExplicitTargetBeforeRunTask().apply {
      state.explicitTargetName = AllTargetItem.targetName
    }
  }

  override fun convertBuildAndRunConfigurations(buildAndRunConfigurations: CMakeAppRunConfiguration.BuildAndRunConfigurations,
                                                task: CMakeExplicitTargetBeforeRunTask): CMakeAppRunConfiguration.BuildAndRunConfigurations {
    // The explicit name wins here too. If both names are null, the target passed on is null.
    val targetName = task.state.explicitTargetName ?: task.state.predefinedTargetName

    // Only the build configuration is kept, with the elevation flag taken from the task. The
    // second and third arguments are passed as null, and the chosen target becomes the explicit
    // build target name.
    return CMakeAppRunConfiguration.BuildAndRunConfigurations(
      buildAndRunConfigurations.buildConfiguration.withIsElevated(task.state.isElevated),
      null,
      null,
      targetName
    )
  }

  override fun executeCMakeTask(project: Project,
                                buildAndRunConfigurations: CMakeAppRunConfiguration.BuildAndRunConfigurations,
                                taskContext: ProjectTaskContext): Future<Boolean> {
    val projectTaskManager = ProjectTaskManager.getInstance(project)
    val buildTask = projectTaskManager.createBuildTask(
      true,
      CMakeExplicitTargetConfiguration(buildAndRunConfigurations.buildConfiguration, buildAndRunConfigurations.explicitBuildTargetName)
    )
    // This future turns the task manager's Promise into the Future<Boolean> the caller expects.
    val future = CompletableFuture<Boolean>()

    projectTaskManager
      .run(taskContext, buildTask)
      .onSuccess { buildResult ->
        if (buildResult.isAborted) {
          future.cancel(false)
        }
        else if (buildResult.hasErrors()) {
          future.complete(false)
        }
        else {
          future.complete(true)
        }
      }
      .onError { e ->
        future.completeExceptionally(e)
      }

    return future
  }

  /**
   * The task argument is ignored; only the configuration's type decides.
   */
  override fun canExecuteTask(configuration: RunConfiguration, task: CMakeExplicitTargetBeforeRunTask) = canExecuteTask(configuration)

  override fun executeTask(context: DataContext,
                           configuration: RunConfiguration,
                           env: ExecutionEnvironment,
                           task: CMakeExplicitTargetBeforeRunTask) = super<CMakeBeforeRunTaskProviderMixin>.executeTask(context, configuration, env, task)

  override fun configureTask(context: DataContext, configuration: RunConfiguration, task: CMakeExplicitTargetBeforeRunTask): Promise<Boolean> {
    // The count is taken before the dialog opens, so the returned promise can report whether
    // anything was edited.
    val oldModificationCount = task.state.modificationCount

    val dialogPanel = panel {
      row {
        label(CMakeBundle.message("cmake.explicit.target.task.target.field.comment"))
      }
      row(CMakeBundle.message("cmake.explicit.target.task.target.field")) {
        targetsComboBox(configuration.project, task.state).align(AlignX.FILL).focused()
      }
      row {
        checkBox(
          if (SystemInfo.isWindows)
            CidrExecutionBundle.message("run.with.administrator.privileges")
          else
            CidrExecutionBundle.message("run.with.root.privileges")
        ).bindSelected(task.state::isElevated)
      }
    }

    // showAndGet returns true only when the dialog is closed with OK.
    val accepted = dialog(CMakeBundle.message("cmake.explicit.target.task.name"), dialogPanel, true).showAndGet()
    if (!accepted) {
      // Cancelling rejects the promise instead of resolving it to false.
      return Promises.rejectedPromise()
    }

    // The promise resolves to whether the count moved while the dialog was open. For example, a
    // count of 4 before and 5 after gives true.
    return Promises.resolvedPromise(oldModificationCount != task.state.modificationCount)
  }
}
