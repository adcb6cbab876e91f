/*
 * Shared helpers for the profile group. One builds a fully populated profile wrapper. The other
 * derives the C++ environment a run configuration would use when debugged, by asking it for its
 * command-line state.
 */
@file:JvmName("CidrDebugProfileGroupKt")

package com.intellij.cidr.debugger.profiles.clion

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.clion.profiles.CLionProfile
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionTargetManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunProfile
import java.lang.invoke.MethodHandles

const val CIDR_DEBUG_PROFILE_GROUP_ID = "cidr-debug-profiles"

internal fun createCLionProfile(debugProfile: CidrDebugProfile<*>, project: Project, environment: CPPEnvironment?): CLionProfile {
  val result = CLionDebugProfile(debugProfile)
  result.fillInWarning(project, environment)
  result.fillInInlineActions(project)
  return result
}

internal fun findCppEnvironment(runConfiguration: RunConfiguration?): CPPEnvironment? {
  // Only CidrRunProfile configurations can yield an environment; any other type, or null, gives
  // null.
  if (runConfiguration !is CidrRunProfile) return null
  val executor = DefaultDebugExecutor.getDebugExecutorInstance()
  // Builds a debug-executor environment aimed at the configuration's execution target, so getState
  // returns the state the debugger would use.
  val environment = ExecutionEnvironmentBuilder.create(executor, runConfiguration)
    .target(ExecutionTargetManager.getInstance(runConfiguration.project).findTarget(runConfiguration))
    .build()
  return try {
    @Suppress("DEPRECATION")
    val commandLineState = runConfiguration.getState(executor, environment) as? CidrCommandLineState
    (commandLineState?.launcher as? CLionLauncher)?.runFileAndEnvironment?.second
  }
  catch (e: ExecutionException) {
    // A failure to build the state is logged only at debug level and treated as no environment.
    Logger.getInstance(MethodHandles.lookup().lookupClass()).debug(e)
    null
  }
}
