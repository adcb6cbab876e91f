package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.CidrCommandLineState

import icons.ClionExecutionIcons

import javax.swing.Icon

/**
 * The local target runs the command line unchanged and can run any configuration.
 */
object NativeDebugTarget : DebugTarget("Native") {
  override fun getDisplayName(): String {
    return CLionExecutionBundle.message("configurable.name.native")
  }

  /**
   * An empty group name.
   */
  override fun getGroupName(): String {
    return ""
  }

  override fun getIcon(): Icon {
    return ClionExecutionIcons.DebugTargetComputer
  }

  override fun modifyCommandLineState(state: CidrCommandLineState, env: ExecutionEnvironment): CidrCommandLineState {
    return state
  }

  override fun canRun(configuration: RunConfiguration): Boolean {
    return true
  }

  override fun isLiveWatchesAvailable(): Boolean {
    return false
  }

  /**
   * Live watches are never offered or enabled for this target.
   */
  override fun isLiveWatchesEnabled(): Boolean {
    return false;
  }
}
