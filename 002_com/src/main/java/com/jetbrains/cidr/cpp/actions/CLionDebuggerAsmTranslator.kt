/*
 * Builds the configurations of the first build-configuration provider that has any, then awaits
 * the task result. Returns null when no provider qualifies or the chosen provider lists no
 * configurations.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskManager
import com.jetbrains.cidr.execution.CidrProjectTaskContextProvider
import com.jetbrains.cidr.execution.build.CidrBuildConfigurationProvider

import org.jetbrains.concurrency.await

suspend fun build(project: Project, dataContext: DataContext): ProjectTaskManager.Result? {
  // Only the first matching provider is used; later providers are ignored even if they also have
  // buildable configurations.
  val provider = CidrBuildConfigurationProvider.EP_NAME.extensionList.firstOrNull { it.hasBuildableConfigurations(project) } ?: return null
  val buildableConfigurations = provider.getBuildableConfigurations(project) ?: return null
  val context = readAction { CidrProjectTaskContextProvider.createContext(project, dataContext) }
  val manager = ProjectTaskManager.getInstance(project)
  return manager.run(context, manager.createBuildTask(true, *buildableConfigurations.toTypedArray())).await()
}
