package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.openapi.application.EDT
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.toolchains.createDriverConfiguration
import com.jetbrains.cidr.execution.CidrCoroutineHelper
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
    // Callers may start from any dispatcher.
    return withContext(Dispatchers.EDT) { create() }
  }

  fun create(): CidrLocalDebugProcess =
    CidrLocalDebugProcess(parameters, session, state.consoleBuilder, backendFilterProvider, isEmulateTerminal)

  companion object {
    /**
     * The launcher's debug process: the program's command line (as a run has it) handed to the driver of the
     * launcher's debug profile, or of its toolchain's debugger when no profile is set; its console links the files
     * the program prints.
     */
    @JvmStatic
    @Throws(ExecutionException::class)
    fun createDebugProcess(launcher: CLionLauncher, state: CommandLineState, session: XDebugSession): CidrLocalDebugProcess {
      val (runFile, environment) = launcher.runFileAndEnvironment
      val emulateTerminal = launcher.emulateTerminal(environment, true)
      val commandLine = launcher.createCommandLine(state, runFile, environment, launcher.usePty(), emulateTerminal)
      val driverConfiguration = launcher.debugProfile?.createDriverConfiguration(launcher.project, false, emulateTerminal, environment)
                                ?: createDriverConfiguration(launcher.project, environment, false, emulateTerminal)
      val parameters = TrivialRunParameters(driverConfiguration, commandLine)
      val consoleBuilder = launcher.createConsoleBuilder(state, environment, launcher.projectBaseDir, emulateTerminal)
      state.consoleBuilder = consoleBuilder
      // the console builder links the project's files already; the debugger's own output needs no more filters
      val filters = CidrDebugConsoleFilterProvider { emptyList() }
      val closure = CLionLauncherCreateDebugProcessClosure(parameters, session, state, filters, emulateTerminal)
      return CidrCoroutineHelper.runOnEDT { closure.create() }
    }
  }
}
