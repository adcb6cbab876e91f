package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.CommandLineState
import com.intellij.openapi.application.EDT
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.CidrDebugConsoleFilterProvider
import com.jetbrains.cidr.execution.TrivialRunParameters
import com.jetbrains.cidr.execution.debugger.CidrLocalDebugProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps the arguments needed to build a local debug process so a suspend caller can create it
 * inside any coroutine scope; the scope argument itself is not used.
 */
internal class CLionLauncherCreateDebugProcessClosure(
  private val parameters: TrivialRunParameters,
  private val session: XDebugSession,
  private val state: CommandLineState,
  private val backendFilterProvider: CidrDebugConsoleFilterProvider,
  private val isEmulateTerminal: Boolean
) : suspend (CoroutineScope) -> CidrLocalDebugProcess {

  // the debug process itself is created on the EDT
  override suspend fun invoke(scope: CoroutineScope): CidrLocalDebugProcess {
    // The process is built by the CLionLauncherCreateDebugProcessClosure1x1 coroutine context
    // element running on the EDT, so callers may start from any dispatcher.
    return withContext(
      Dispatchers.EDT,
      CLionLauncherCreateDebugProcessClosure1x1(parameters, session, state, backendFilterProvider, isEmulateTerminal)
    )
  }
}
