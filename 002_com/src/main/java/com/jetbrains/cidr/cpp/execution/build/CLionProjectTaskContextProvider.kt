/*
 * Supplies the project task context for builds by wrapping the action's data context in an
 * external project task context; the project argument goes unused.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskContext
import com.jetbrains.cidr.cpp.execution.external.build.runners.CLionExternalProjectTaskContext
import com.jetbrains.cidr.execution.CidrProjectTaskContextProvider

class CLionProjectTaskContextProvider : CidrProjectTaskContextProvider {
  override fun createContext(project: Project, dataContext: DataContext): ProjectTaskContext = CLionExternalProjectTaskContext(dataContext)
}
