/*
 * Immutable value that pairs a profile's id, name and type with its type-specific BaseState. Each
 * method only forwards to the matching CidrDebugProfileType method, passing this profile so the
 * type can read its state.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

/**
 * Container for debug profile data:
 * [state] contains the profile type-specific persistent state object.
 */
data class CidrDebugProfile<S: BaseState>(val id: String,
                                          val type: CidrDebugProfileType<S>,
                                          val name: String,
                                          val state: S) {
  /**
   * ExecutionException from the type's driver creation passes through unchanged.
   */
  @Throws(ExecutionException::class)
  fun createDriverConfiguration(project: Project,
                                isElevated: Boolean,
                                isEmulateTerminal: Boolean,
                                environment: CidrToolEnvironment): DebuggerDriverConfiguration =
    type.createDriverConfiguration(project, this, isElevated, isEmulateTerminal, environment)

  /**
   * Unlike the launch variant, the result is nullable and there is no terminal-emulation flag.
   */
  fun createDriverConfigurationForAttach(project: Project,
                                         isElevated: Boolean,
                                         environment: CidrToolEnvironment): DebuggerDriverConfiguration? =
    type.createDriverConfigurationForAttach(project, this, isElevated, environment)

  /**
   * The state parameter is the run profile state, not this profile's persistent state property of
   * the same name.
   */
  @Throws(ExecutionException::class)
  fun execute(env: ExecutionEnvironment, state: RunProfileState, runner: ProgramRunner<*>): RunContentDescriptor? =
    type.execute(env, state, runner, this)
}
