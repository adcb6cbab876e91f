/*
 * Judges whether a debug profile suits a run configuration and answers in three states. A profile
 * whose type gives no debug target parameters gets UNSURE. For a profile that does, remote, core
 * dump and test configurations get NO, and every other configuration gets YES.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileCompatibilityChecker
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.util.ThreeState
import com.jetbrains.cidr.cpp.execution.coredump.CidrCoreDumpRunConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameterFromProfileProvider
import com.jetbrains.cidr.cpp.execution.remote.CLionRemoteRunConfiguration
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration

class DebugTargetProfileCompatibilityChecker : CidrDebugProfileCompatibilityChecker {
  override fun isCompatible(debugProfile: CidrDebugProfile<*>, configuration: RunConfiguration, env: ExecutionEnvironment): ThreeState {
    if (!isDebugTargetProfile(debugProfile)) return ThreeState.UNSURE

    if (configuration is CLionRemoteRunConfiguration
        || configuration is CidrCoreDumpRunConfiguration
        || configuration is CidrTestRunConfiguration) {
      return ThreeState.NO
    }

    return ThreeState.YES
  }

  private fun isDebugTargetProfile(debugProfile: CidrDebugProfile<*>): Boolean {
    // The profile counts only if its type implements the provider and returns non-null parameters
    // for this profile. A type of any other kind, or a null result, gives false.
    val provider = debugProfile.type as? DebugTargetParameterFromProfileProvider
    return provider?.getDebugTargetParameters(debugProfile) != null
  }
}
