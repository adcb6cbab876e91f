/*
 * Checks a GDB profile state against an optional C++ environment and returns the first matching
 * warning, or null. With an environment, the checks run in order: an MSVC tool set is
 * incompatible, an x86 Docker image on an Apple Silicon host may need Rosetta, and bundled GDB may
 * be unsupported by the tool set. The state-only working-directory check runs when there is no
 * environment or none of these checks fired.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.util.system.CpuArch
import com.intellij.util.system.OS
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.docker.DockerHelper
import org.jetbrains.annotations.ApiStatus

fun gdbProfileWarning(state: GdbDebugProfileState, environment: CPPEnvironment?): Warning? {
  // The elvis operator also falls back to the state check when the environment checks return null,
  // so both sets of checks can apply.
  return environment?.let { gdbEnvironmentWarning(state, it) } ?: gdbStateWarning(state)
}

fun canUseBundledGdb(environment: CPPEnvironment): Boolean {
  // Bundled GDB is usable only on local tool sets that are not Cygwin.
  return !environment.toolSet.kind.isRemoteLike && !environment.toolSet.isCygwin
}

private fun gdbEnvironmentWarning(state: GdbDebugProfileState, environment: CPPEnvironment): Warning? {
  if (environment.toolSet.isMSVC) {
    return Warning.Incompatible(CLionExecutionBundle.message("debugProfile.gdb.error.gdb.is.not.supported.for.msvc"))
  }

  if (environment.toolSet.isDocker && isAppleSiliconHost() && isX86Image(environment)) {
    return Warning.Incompatible(CLionExecutionBundle.message("debugProfile.gdb.warning.rosetta.might.be.required"))
  }

  // An empty executable means bundled GDB. On remote-like or Cygwin tool sets this is false, so
  // the support check below is skipped.
  val usesBundledGdb = state.executable.isNullOrEmpty() &&
                       canUseBundledGdb(environment)
  if (usesBundledGdb && !environment.toolSet.supportsDebugger(CPPDebugger.Kind.BUNDLED_GDB)) {
    return Warning.Incompatible(CLionExecutionBundle.message("debugProfile.gdb.warning.bundled.gdb.is.not.supported", environment.toolSet.kind.displayName))
  }

  return null
}

private fun isAppleSiliconHost() = OS.CURRENT == OS.macOS && CpuArch.isArm64()

private fun isX86Image(environment: CPPEnvironment): Boolean {
  return DockerHelper.getInstance().getImageArchitecture(environment.hostMachine) == ArchitectureType.X86_64
}

@ApiStatus.Internal
fun gdbStateWarning(state: GdbDebugProfileState): Warning? {
  // A null or blank directory passes. Only a non-blank string that cannot convert to a NIO path is
  // misconfigured.
  return if (!state.workingDir.isNullOrBlank() && state.workingDir?.toNioPathOrNull() == null) {
    Warning.Misconfigured(CLionExecutionBundle.message("debugProfile.gdb.error.invalid.gdb.working.dir", state.workingDir))
  }
  else {
    null
  }
}
