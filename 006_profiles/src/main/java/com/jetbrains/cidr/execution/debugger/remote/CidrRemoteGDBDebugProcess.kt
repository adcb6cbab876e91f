package com.jetbrains.cidr.execution.debugger.remote

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.TrivialRunParameters
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import java.io.File

/** Debugs a program behind a GDB server: GDB connects with `target remote`, and the stopped program goes on. */
open class CidrRemoteGDBDebugProcess(
  driverConfiguration: DebuggerDriverConfiguration,
  val remoteParameters: CidrRemoteDebugParameters,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
) : CidrDebugProcess(TrivialRunParameters(driverConfiguration, GeneralCommandLine()), session, consoleBuilder) {
  @Throws(ExecutionException::class)
  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior {
    val gdb = driver as? GDBDriver ?: throw ExecutionException("Remote debugging needs GDB, not ${driver.javaClass.simpleName}")
    val symbolFile = remoteParameters.expandSymbolFile(project).takeIf { it.isNotBlank() }?.let(::File)
    val sysroot = remoteParameters.expandSysroot(project)?.takeIf { it.isNotBlank() }?.let(::File)
    return gdb.loadForRemote(remoteParameters.expandRemoteCommand(project), symbolFile, sysroot, remoteParameters.driverPathMapping(),
                             remoteParameters.additionalCommands)
  }
}
