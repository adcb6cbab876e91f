/*
 * Starts a core-dump debug session with a toolchain fixed at construction. All setup is passed to
 * CidrCoreDumpDebugProcess.create, which gets the session, the dump parameters, the toolchain and
 * the state's execution environment. Starting a plain process always throws
 * UnsupportedOperationException.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

class CoreDumpLauncher(
  private val myProject: Project,
  private val parameters: CidrCoreDumpDebugParameters,
  private val debuggerToolchain: CPPToolchains.Toolchain
) : CidrLauncher() {
  override fun getProject(): Project = myProject

  @Throws(ExecutionException::class)
  override fun createProcess(state: CommandLineState): ProcessHandler? {
    throw UnsupportedOperationException()
  }

  @Throws(ExecutionException::class)
  override fun createDebugProcess(state: CommandLineState, session: XDebugSession): CidrDebugProcess {
    return CidrCoreDumpDebugProcess.create(session, parameters, debuggerToolchain, state.environment)
  }
}
