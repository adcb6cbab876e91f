/*
 * Runs C++ configurations for the plain run and debug executors only. Debug launches go to the
 * debug-descriptor path, and run launches go to the base runner.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunner

open class CLionRunner : CidrRunner() {
  companion object {
    const val RUNNER_ID = "CPPAppRunner"
  }

  override fun getRunnerId() = RUNNER_ID

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Other executors are refused before the base check, so the base rules can only narrow these
    // two further.
    if (executorId != DefaultRunExecutor.EXECUTOR_ID && executorId != DefaultDebugExecutor.EXECUTOR_ID) {
      return false
    }
    return super.canRun(executorId, profile)
  }

  @RequiresEdt
  override fun doExecute(state: RunProfileState, env: ExecutionEnvironment): RunContentDescriptor? {
    // Usage is recorded for every launch, run or debug, before branching.
    triggerUsage(env.runnerAndConfigurationSettings)

    return if (env.executor.id == DefaultDebugExecutor.EXECUTOR_ID) {
      // The cast requires debug launches to carry a CidrCommandLineState.
      startDebugDescriptor(state as CidrCommandLineState, env, false)
    }
    else {
      super.doExecute(state, env)
    }
  }
}
