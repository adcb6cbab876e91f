package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.project.Project
import com.intellij.task.ProjectModelBuildTask
import com.intellij.task.ProjectTask
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration
import com.jetbrains.cidr.execution.build.runners.CidrProjectTaskRunner
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.cidr.execution.build.tasks.CidrCleanTask

/**
 * Builds and cleans the build configurations of custom build targets.
 */
class CLionExternalProjectTaskRunner : CidrProjectTaskRunner() {
  override fun runnerForTask(task: ProjectTask, project: Project): CidrTaskRunner? = when {
    task is ProjectModelBuildTask<*> && task.buildableElement is CLionExternalBuildConfiguration -> CLionExternalBuildTaskRunner
    task is CidrCleanTask && task.buildConfiguration is CLionExternalBuildConfiguration -> CLionExternalCleanTaskRunner
    else -> null
  }
}
