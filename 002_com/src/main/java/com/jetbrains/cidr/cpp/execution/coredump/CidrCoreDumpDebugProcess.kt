/*
 * Debugs a core dump rather than a live program. create() chooses a debugger driver configuration,
 * pairs it with an empty command line and builds the process on the EDT. Once the session is
 * initialised, it is marked read-only where the implementation allows it, and the frame view is
 * attracted once at startup. Loading the target hands the driver the dump file together with an
 * optional symbol file, an optional sysroot and path mappings taken from the parameters.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.layout.LayoutAttractionPolicy
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.cpp.toolchains.createDriverConfiguration
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.TrivialRunParameters
import com.jetbrains.cidr.execution.debugger.CidrCustomDebuggerProvider
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver

import java.io.File

class CidrCoreDumpDebugProcess(
  runParameters: RunParameters,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  val parameters: CidrCoreDumpDebugParameters
) : CidrDebugProcess(runParameters, session, consoleBuilder) {

  override fun sessionInitialized() {
    super.sessionInitialized()
    postCommand {
      val session = session
      // Only XDebugSessionImpl exposes isReadOnly, so sessions of other types are left unchanged.
      if (session is XDebugSessionImpl) {
        session.isReadOnly = true
      }
      // Runs only when the session has a UI; the FrameContent view is attracted once on startup
      // with FocusOnce(false).
      session.ui?.let { it.defaults.initContentAttraction("FrameContent", "startup", LayoutAttractionPolicy.FocusOnce(false)) }
    }
  }

  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior {
    return driver.loadCoreDump(
      File(parameters.coreDump),
      if (parameters.symbolFile.isEmpty()) null else File(parameters.symbolFile),
      if (parameters.sysroot.isEmpty()) null else File(parameters.sysroot),
      parameters.driverPathMapping()
    )
  }

  companion object {
    @Throws(ExecutionException::class)
    fun create(session: XDebugSession, parameters: CidrCoreDumpDebugParameters, debuggerToolchain: CPPToolchains.Toolchain, executionEnvironment: ExecutionEnvironment) : CidrCoreDumpDebugProcess {
      val consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(session.project)
      val customDebuggerProvider = CidrCustomDebuggerProvider.getInstance(executionEnvironment)
      // The custom provider's first configuration wins; with no provider, or an empty list, one is
      // made from the given toolchain.
      val driverConfiguration = customDebuggerProvider?.getDebuggerConfigurations(false, false)?.firstOrNull() ?: createDriverConfiguration(session.project, CPPEnvironment(debuggerToolchain), false)
      // The command line stays empty because the target comes from doLoadTarget's core dump, not
      // from a launched program.
      val runParameters = TrivialRunParameters(driverConfiguration, GeneralCommandLine())

      // The process is constructed on the EDT, and its result is returned to the caller.
      return CidrCoroutineHelper.runOnEDT {
        CidrCoreDumpDebugProcess(runParameters, session, consoleBuilder, parameters)
      }
    }
  }

  init {
    // No console view is shown for this process.
    showConsole = false
  }
}
