/*
 * Starts a remote GDB debug session using the debugger of a fixed toolchain. createDebugProcess
 * first rejects a toolchain whose debugger reports problems. It then picks a GDB or LLDB driver
 * configuration from the debugger kind and builds the remote process on the EDT, blocking the
 * calling thread until that is done. Last, it registers the process handler with the base
 * launcher. Plain process creation is not supported.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionLLDBDriverConfiguration
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteGDBDebugProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteLauncher(
  private val myProject: Project,
  private val debuggerToolchain: CPPToolchains.Toolchain,
  parameters: CidrRemoteDebugParameters
) : CidrLauncher() {
  override fun getProject(): Project = myProject

  @Throws(ExecutionException::class)
  override fun createProcess(state: CommandLineState): ProcessHandler? {
    // Only debug launches are handled; a plain run request always fails.
    throw UnsupportedOperationException()
  }

  private val parameters: CidrRemoteDebugParameters = parameters

  @Throws(ExecutionException::class)
  override fun createDebugProcess(commandLineState: CommandLineState, xDebugSession: XDebugSession): CidrDebugProcess {
    // A non-null problem string stops the launch with that text as the error, so no driver is
    // built for a debugger that is set up wrongly.
    val errorsString: String? = debuggerToolchain.getToolchainDebuggerProblemString(true)
    if (errorsString != null) {
      throw ExecutionException(errorsString)
    }

    // The when names five kinds: the bundled and custom variants of GDB, and of LLDB, each share
    // one configuration class. A custom debugger is refused with a message.
    val debuggerDriverConfiguration: DebuggerDriverConfiguration = when (debuggerToolchain.debuggerKind) {
      CPPDebugger.Kind.BUNDLED_GDB, CPPDebugger.Kind.CUSTOM_GDB -> CLionGDBDriverConfiguration(project, debuggerToolchain)
      CPPDebugger.Kind.BUNDLED_LLDB, CPPDebugger.Kind.CUSTOM_LLDB -> CLionLLDBDriverConfiguration(project, debuggerToolchain)
      CPPDebugger.Kind.CUSTOM_DEBUGGER -> throw ExecutionException(CLionExecutionBundle.message("custom.debugger.is.not.supported"))
    }

    // runBlockingCancellable holds the calling thread until the EDT block returns, yet still stops
    // if the surrounding progress is cancelled.
    val debugProcess = runBlockingCancellable {
      withContext(Dispatchers.EDT) {
        CidrRemoteGDBDebugProcess(debuggerDriverConfiguration, parameters, xDebugSession, commandLineState.consoleBuilder)
      }
    }

    // Registers the new process handler with the base launcher, along with the process's own
    // default for detaching.
    configProcessHandler(debugProcess.processHandler, debugProcess.isDetachDefault, false, project)

    return debugProcess
  }
}
