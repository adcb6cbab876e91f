/*
 * The plain local debug target: it accepts every run configuration, passes the command-line state
 * through untouched, and reports live watches as neither available nor enabled.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.CidrCommandLineState

import icons.ClionExecutionIcons

import javax.swing.Icon

object NativeDebugTarget : DebugTarget("Native") {
  override val displayName: String
    get() = CLionExecutionBundle.message("configurable.name.native")

  override val groupName: String
    get() = ""

  override val icon: Icon
    get() = ClionExecutionIcons.DebugTargetComputer

  override fun modifyCommandLineState(state: CidrCommandLineState, env: ExecutionEnvironment): CidrCommandLineState {
    // The same state object is returned, so the launch runs with no target-specific changes.
    return state
  }

  override fun canRun(configuration: RunConfiguration): Boolean {
    return true
  }

  override val isLiveWatchesAvailable: Boolean
    get() = false

  override val isLiveWatchesEnabled: Boolean
    get() = false
}
