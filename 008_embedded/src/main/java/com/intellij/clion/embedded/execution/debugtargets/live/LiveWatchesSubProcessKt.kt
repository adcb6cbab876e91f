/*
 * Derives run parameters for the live-watch subprocess from the main session's parameters and
 * keeps their installer. A profile configuration is copied, and any other GDB configuration is
 * rebuilt from its project and environment. In both cases register support and
 * continue-after-attach are turned off.
 */
@file:JvmName("LiveWatchesSubProcessKt")

package com.intellij.clion.embedded.execution.debugtargets.live

import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGdbProfileDriverConfiguration
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.TrivialRunParameters

/**
 * Create the driver configuration for the LiveWatches debugger `CidrDebugProcess`
 */
internal fun subProcessRunParameters(parameters: RunParameters): RunParameters {
  val main = parameters.debuggerDriverConfiguration as CLionGDBDriverConfiguration
  return TrivialRunParameters(
    (if (main is CLionGdbProfileDriverConfiguration)
      main.copy(false, false)
    else
      CLionGDBDriverConfiguration(main.project, main.cppEnvironment!!, false, false)
      ).also {
      it.setSupportsRegisters(false)
      it.setContinueAfterAttachNeeded(false)
    },
    parameters.installer
  )
}
