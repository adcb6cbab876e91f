package com.jetbrains.cidr.execution

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskContext

/**
 * Makes the task context of a build started from an action, so that the task runners can reach the
 * action's data.
 */
interface CidrProjectTaskContextProvider {
  fun createContext(project: Project, dataContext: DataContext): ProjectTaskContext

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrProjectTaskContextProvider> =
      ExtensionPointName.create("cidr.execution.projectTaskContextProvider")

    /** The context of the first registered provider, or a plain context when none is registered. */
    fun createContext(project: Project, dataContext: DataContext): ProjectTaskContext =
      EP_NAME.extensionList.firstOrNull()?.createContext(project, dataContext) ?: ProjectTaskContext()
  }
}
