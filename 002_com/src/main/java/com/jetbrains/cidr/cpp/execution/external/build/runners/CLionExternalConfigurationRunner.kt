package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.api.CLionExternalConfigurationProvider
import com.jetbrains.cidr.execution.build.CidrBuildEvent
import org.jetbrains.concurrency.Promise

/**
 * Runs the build or clean step of a custom build target, of the kind of its provider.
 */
interface CLionExternalConfigurationRunner {
  suspend fun run(project: Project,
                  configuration: CLionExternalConfiguration,
                  sessionId: Any,
                  buildEvent: CidrBuildEvent,
                  context: ProjectTaskContext): Promise<ProjectTaskRunner.Result>

  companion object {
    /** The runner of the registered provider of the type. */
    @JvmStatic
    fun getInstance(type: CLionExternalConfiguration.Type): CLionExternalConfigurationRunner =
      CLionExternalConfigurationProvider.EP_NAME.extensionList.firstOrNull { it.type == type }?.getRunner()
      ?: throw IllegalStateException("No runner of external configurations of type $type")
  }
}
