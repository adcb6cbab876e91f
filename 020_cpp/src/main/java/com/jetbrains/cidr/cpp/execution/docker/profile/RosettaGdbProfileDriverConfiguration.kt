/*
 * Customizes the inherited GDB driver setup so that ARM64 targets are refused before any command
 * line is built. Every other architecture takes the parent CLionGdbProfileDriverConfiguration path
 * unchanged, with the RosettaGdbState passed up as its settings.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGdbProfileDriverConfiguration
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerBundle
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver

class RosettaGdbProfileDriverConfiguration(
  project: Project,
  environment: CPPEnvironment,
  isElevated: Boolean,
  isEmulateTerminal: Boolean,
  settings: RosettaGdbState,
) : CLionGdbProfileDriverConfiguration(project, environment, isElevated, isEmulateTerminal, settings) {

  @Throws(ExecutionException::class)
  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    // An ARM64 target ends the launch here with an ExecutionException carrying a localized
    // message; the parent is never called.
    if (architectureType == ArchitectureType.ARM64)
      throw ExecutionException(CidrDockerBundle.message("rosetta.error.arm.not.supported"))

    return super.createDriverCommandLine(driver, architectureType)
  }
}
