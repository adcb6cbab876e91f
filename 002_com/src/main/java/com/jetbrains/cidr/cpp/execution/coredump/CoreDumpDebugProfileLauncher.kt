/*
 * Sets up core-dump debugging through a debug profile that is supplied after construction. The
 * caller must call setDebugProfile before createDebugProcess, or the launch fails with an
 * ExecutionException. createDebugProcess resolves the stored toolchain data, builds a C++
 * environment and asks the profile for a driver configuration. It wraps that configuration in run
 * parameters and builds the debug process on the EDT. Only debugging is supported; createProcess
 * always throws.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.CLionDebugProfileAwareLauncher
import com.jetbrains.cidr.cpp.execution.remote.ToolchainData
import com.jetbrains.cidr.cpp.execution.remote.findToolchainOrThrow
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.TrivialRunParameters
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

internal class CoreDumpDebugProfileLauncher(
  private val myProject: Project,
  private val parameters: CidrCoreDumpDebugParameters,
  private val toolchainData: ToolchainData
) : CidrLauncher(), CLionDebugProfileAwareLauncher {
  override fun getProject(): Project = myProject

  /**
   * This stays null until setDebugProfile runs, and can be reset to null later; createDebugProcess
   * reads it on each call.
   */
  private var myDebugProfile: CidrDebugProfile<*>? = null

  @Throws(ExecutionException::class)
  override fun createProcess(state: CommandLineState): ProcessHandler? {
    // Running the dump as an ordinary process is rejected; this launcher only serves debug
    // sessions.
    throw UnsupportedOperationException()
  }

  @Throws(ExecutionException::class)
  override fun createDebugProcess(state: CommandLineState, session: XDebugSession): CidrDebugProcess {
    val debugProfile = myDebugProfile ?: throw ExecutionException(CLionExecutionBundle.message("debugProfile.error.debug.profile.is.not.selected"))
    
    val consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(session.project)

    // The toolchain is resolved again on every debug launch, so a changed or removed toolchain is
    // noticed at that point.
    val toolchain = toolchainData.findToolchainOrThrow()
    val cppEnvironment = CPPEnvironment(toolchain, project, null)
    val driverConfiguration = debugProfile.createDriverConfiguration(project, false, false, cppEnvironment)
    // The command line is left empty; the dump details reach the debug process through the stored
    // parameters instead.
    val runParameters: RunParameters = TrivialRunParameters(driverConfiguration, GeneralCommandLine())
    // The debug process is constructed on the EDT, and the result is handed back to this caller.
    return CidrCoroutineHelper.runOnEDT {
      CidrCoreDumpDebugProcess(runParameters, session, consoleBuilder, parameters)
    }
  }

  override fun setDebugProfile(debugProfile: CidrDebugProfile<*>?) {
    myDebugProfile = debugProfile
  }
}
