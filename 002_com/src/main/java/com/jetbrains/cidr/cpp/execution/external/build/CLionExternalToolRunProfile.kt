package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.tools.Tool

/**
 * Runs an external tool as a run profile, in a console of its own: its command line made in the data context of the
 * build that runs it.
 */
class CLionExternalToolRunProfile(private val tool: Tool, private val dataContext: DataContext) : RunProfile {
  override fun getName(): String = tool.name

  /** Null when the tool gives no command line in the context. */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? {
    val commandLine = tool.createCommandLine(dataContext) ?: return null
    val state = CLionExternalToolCommandLineState(environment, tool, commandLine, name)
    (state.consoleBuilder as? CLionExternalToolConsoleBuilder)?.dataContext = dataContext
    return state
  }
}
