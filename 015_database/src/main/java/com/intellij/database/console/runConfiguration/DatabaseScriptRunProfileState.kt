/*
 * Base state for running a database script. execute takes the frame stored on this state under
 * BEFORE_RUN_CONTEXT, or AsyncTask.currentFrame() if none is stored. It then runs the subclass's
 * executeImpl synchronously through that frame and returns its result.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.console.RemoteConsoleProcessSupport
import com.intellij.database.util.AsyncTask
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.UserDataHolderBase

sealed class DatabaseScriptRunProfileState(@NlsSafe val name: String?, val project: Project) : UserDataHolderBase(), RunProfileState {
  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
    val frame = RemoteConsoleProcessSupport.BEFORE_RUN_CONTEXT.get(this) ?: AsyncTask.currentFrame()
    return frame.sync { executeImpl(executor, runner) }
  }

  /**
   * Subclasses do the actual run here; execute calls this inside frame.sync and returns whatever
   * it returns.
   */
  protected abstract fun executeImpl(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult?
}
