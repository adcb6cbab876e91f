package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.ExecutionException
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.CidrDebugConsoleFilterProvider
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver

/** Debugs a program this machine launches: the command line of the run parameters' installer. */
open class CidrLocalDebugProcess @JvmOverloads constructor(
  parameters: RunParameters,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  backendFilterProvider: CidrDebugConsoleFilterProvider? = null,
  emulateTerminal: Boolean = false,
) : CidrDebugProcess(parameters, session, consoleBuilder, backendFilterProvider, emulateTerminal) {
  @Throws(ExecutionException::class)
  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior =
    driver.loadForLaunch(myRunParameters.installer, myRunParameters.architectureId)
}

/** Debugs a process of this machine that already runs, by attaching to it. */
open class CidrLocalAttachedDebugProcess(
  parameters: RunParameters,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  val pid: Int,
) : CidrDebugProcess(parameters, session, consoleBuilder) {
  /** Ending the session lets the process go on. */
  override val isDetachDefault: Boolean get() = true

  @Throws(ExecutionException::class)
  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior = driver.loadForAttach(pid)
}
