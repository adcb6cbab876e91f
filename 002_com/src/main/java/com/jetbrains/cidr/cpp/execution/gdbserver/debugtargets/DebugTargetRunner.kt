/*
 * Runs configurations through the debug target that the project's DebugTargetService has selected.
 * canRun accepts only run configurations that have a project, when the selected target is not
 * NativeDebugTarget and both the target and the parent runner agree. doExecute lets the target
 * rewrite a CidrCommandLineState before handing it to the parent runner.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.execution.CLionRunner
import com.jetbrains.cidr.execution.CidrCommandLineState

class DebugTargetRunner: CLionRunner() {

  override fun getRunnerId() = "DebugTargetsRunner"

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    val configuration = profile as? RunConfiguration
    val project = configuration?.project ?: return false
    val selectedDebugTarget = project.service<DebugTargetService>().selectedDebugTarget
    // The checks stop at the first false, so the parent's canRun is reached only when the target
    // accepts the profile.
    return selectedDebugTarget != NativeDebugTarget && selectedDebugTarget.canRun(profile) && super.canRun(executorId, profile)
  }

  override fun doExecute(state: RunProfileState, env: ExecutionEnvironment): RunContentDescriptor? {
    val service: DebugTargetService = env.project.service()
    // States of any other type pass through unchanged.
    val stateToExecute = if (state is CidrCommandLineState) {
      service.selectedDebugTarget.modifyCommandLineState(state, env)
    } else state
    return super.doExecute(stateToExecute, env)
  }

  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? {
    // Returns null when the configuration has no project; when the selected target gives no text,
    // the parent runner's text is used.
    return (configuration.project ?: return null).service<DebugTargetService>().selectedDebugTarget.getStartActionText(executor, configuration) ?: super.getStartActionText(executor, configuration)
  }
}
