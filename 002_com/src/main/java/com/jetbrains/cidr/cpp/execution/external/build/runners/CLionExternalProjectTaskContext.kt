package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.task.ProjectTaskContext

/**
 * The context of a build started from an action: keeps the action's data context, which the
 * external tool runner needs to run the tool.
 */
class CLionExternalProjectTaskContext(val data: DataContext) : ProjectTaskContext()
