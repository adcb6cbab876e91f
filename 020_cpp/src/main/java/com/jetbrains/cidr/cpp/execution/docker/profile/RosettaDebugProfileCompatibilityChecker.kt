/*
 * Decides whether a debug profile may be used for a run. Only Rosetta GDB profiles get a firm
 * answer, and they are refused only when a debug run finds Rosetta unsupported.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileCompatibilityChecker
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.util.ThreeState

class RosettaDebugProfileCompatibilityChecker : CidrDebugProfileCompatibilityChecker {
  override fun isCompatible(debugProfile: CidrDebugProfile<*>, configuration: RunConfiguration, env: ExecutionEnvironment): ThreeState {

    // Other profile types get UNSURE, so this checker gives no verdict on them.
    if(debugProfile.type !is RosettaGdbDebugProfileType) {
      return ThreeState.UNSURE
    }

    // Rosetta support is only checked for the debug executor.
    if(env.executor.id != DefaultDebugExecutor.EXECUTOR_ID) return ThreeState.YES

    // This is reached only for debug runs, so a non-debug run never gets NO.
    if(!isRosettaSupported()) return ThreeState.NO

    return ThreeState.YES
  }
}
