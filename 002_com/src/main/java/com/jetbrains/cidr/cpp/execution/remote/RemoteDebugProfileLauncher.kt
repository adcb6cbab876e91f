/*
 * Starts a remote GDB debug session whose driver settings come from a debug profile given through
 * setDebugProfile. The profile must be set before createDebugProcess runs. That method then finds
 * the toolchain, has the profile build a driver configuration, and creates the remote GDB process
 * on the EDT. Plain process creation is not supported.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.CLionDebugProfileAwareLauncher
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteGDBDebugProcess

class RemoteDebugProfileLauncher(
  private val myProject: Project,
  private val parameters: CidrRemoteDebugParameters,
  private val toolchainData: ToolchainData
) : CidrLauncher(), CLionDebugProfileAwareLauncher {
  /**
   * Stays null until setDebugProfile is called, and is set back to null if null is passed; while
   * it is null, createDebugProcess fails.
   */
  private var myDebugProfile: CidrDebugProfile<*>? = null

  override fun getProject(): Project = myProject

  @Throws(ExecutionException::class)
  override fun createProcess(state: CommandLineState): ProcessHandler? {
    // Only debugging is supported, so any request to run without the debugger fails here.
    throw UnsupportedOperationException()
  }

  @Throws(ExecutionException::class)
  override fun createDebugProcess(state: CommandLineState, session: XDebugSession): CidrDebugProcess {
    // Without a selected profile, launching stops with a message the user can read instead of
    // going ahead with default settings.
    val debugProfile = myDebugProfile ?: throw ExecutionException(
      CLionExecutionBundle.message("debugProfile.error.debug.profile.is.not.selected")
    )

    val consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(session.project)

    // A missing toolchain ends the launch here, before the profile is asked for anything.
    val toolchain = toolchainData.findToolchainOrThrow()

    // The profile builds the driver configuration from an environment wrapped around the toolchain
    // found above.
    val debuggerDriverConfiguration = debugProfile.createDriverConfiguration(
      project, false, false, CPPEnvironment(toolchain, project, null)
    )

    // The process object is created on the EDT through the coroutine helper, and the helper's
    // result is returned as the debug process.
    return CidrCoroutineHelper.runOnEDT {
      CidrRemoteGDBDebugProcess(debuggerDriverConfiguration, parameters, session, consoleBuilder)
    }
  }

  override fun setDebugProfile(debugProfile: CidrDebugProfile<*>?) {
    myDebugProfile = debugProfile
  }
}
