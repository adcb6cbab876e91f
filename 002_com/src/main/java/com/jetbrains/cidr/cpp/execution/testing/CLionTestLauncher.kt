/*
 * Base launcher for test configurations that turns off pseudo-terminal use, color parsing and
 * terminal emulation whatever the environment or debug mode. It lets a CidrTestCommandLineState
 * customize both the command line and the console. Each hook first builds the default object from
 * the parent, then returns the state's replacement if it gives a non-null one. Any other state, or
 * a null result, keeps the default.
 */
package com.jetbrains.cidr.cpp.execution.testing

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrConsoleBuilder
import com.jetbrains.cidr.execution.testing.CidrTestCommandLineState
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File

internal abstract class CLionTestLauncher(
    environment: ExecutionEnvironment,
    testConfiguration: CidrTestRunConfiguration,
) : CLionLauncher(environment, testConfiguration) {
  override fun usePty(): Boolean = false

  override fun parseColors(): Boolean = false

  override fun emulateTerminal(environment: CPPEnvironment, isDebugMode: Boolean): Boolean = false

  @Throws(ExecutionException::class)
  override fun createCommandLine(state: CommandLineState, runFile: File, environment: CPPEnvironment, usePty: Boolean, emulateTerminal: Boolean): GeneralCommandLine {
    // The parent's command line is built first and passed to prepareCommandLine, so the state
    // works from that result.
    val commandLine = super.createCommandLine(state, runFile, environment, usePty, emulateTerminal)

    if (state is CidrTestCommandLineState) {
      state.prepareCommandLine(commandLine)?.let {
        return it
      }
    }

    return commandLine
  }

  override fun createConsoleBuilder(
    state: CommandLineState,
    environment: CidrToolEnvironment,
    projectBaseDir: File?,
    emulateTerminal: Boolean,
  ): TextConsoleBuilder {
    // The state is consulted only when the builder's createConsole runs. A null projectBaseDir is
    // passed on as a null Path.
    return object : CidrConsoleBuilder(project, environment, projectBaseDir?.toPath()) {
      override fun createConsole(): ConsoleView {
        if (state is CidrTestCommandLineState) {
          state.createConsole(this)?.let {
            return it
          }
        }
        return super.createConsole()
      }
    }
  }
}
