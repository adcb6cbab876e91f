// Stand-in for the host platform.
@file:JvmName("ExecutionUtilKt")
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.ui.RunContentDescriptor

/** Executes the state with the environment's executor and this runner: its process in a console, as the run's content. */
fun RunProfileState.executeState(environment: ExecutionEnvironment, runner: ProgramRunner<*>): RunContentDescriptor? {
  val result = execute(environment.executor, runner) ?: return null
  return RunContentDescriptor(result.executionConsole, result.processHandler, result.executionConsole?.component, environment.runProfile.name)
}

/** The content that shows an execution's result (its console and process) under the environment's profile name. */
fun showRunContent(executionResult: com.intellij.execution.ExecutionResult?, environment: ExecutionEnvironment): RunContentDescriptor? {
  val result = executionResult ?: return null
  return RunContentDescriptor(result.executionConsole, result.processHandler, result.executionConsole?.component, environment.runProfile.name)
}
