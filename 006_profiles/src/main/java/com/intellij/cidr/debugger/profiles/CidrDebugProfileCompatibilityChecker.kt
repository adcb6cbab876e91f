/*
 * Lets extensions decide whether a debug profile may be used with a run configuration, combining
 * their three-state answers into one boolean.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.ThreeState
import kotlin.jvm.JvmField
import org.jetbrains.annotations.ApiStatus

@ApiStatus.OverrideOnly
interface CidrDebugProfileCompatibilityChecker {
  fun isCompatible(debugProfile: CidrDebugProfile<*>, configuration: RunConfiguration, env: ExecutionEnvironment): ThreeState

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<CidrDebugProfileCompatibilityChecker>("cidr.debugger.debugProfileCompatibilityChecker")

    fun isCompatible(debugProfile: CidrDebugProfile<*>, runConfiguration: RunConfiguration, env: ExecutionEnvironment): Boolean =
      EP_NAME.computeSafeIfAny {
        // UNSURE becomes null so the next checker is asked, and the first YES or NO decides. With
        // no checkers or only UNSURE answers the result is true, e.g. UNSURE, NO, YES gives false.
        it.isCompatible(debugProfile, runConfiguration, env).takeUnless { s -> s == ThreeState.UNSURE } ?: return@computeSafeIfAny null
      }?.toBoolean() ?: true
  }
}
