package com.jetbrains.cidr.execution.testing

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrLauncher

/**
 * The state of a test run: the test framework puts the tests to run on the test program's command line, and may show
 * their results in a console of its own.
 */
abstract class CidrTestCommandLineState(
  environment: ExecutionEnvironment,
  launcher: CidrLauncher,
  protected val configuration: CidrTestRunConfiguration,
  protected val testPattern: String?,
) : CidrCommandLineState(environment, launcher) {
  /** The command line that runs the tests; null keeps the launcher's one. */
  @Throws(ExecutionException::class)
  abstract fun prepareCommandLine(commandLine: GeneralCommandLine): GeneralCommandLine?

  /** The console of the results; null for the plain one of the builder. */
  open fun createConsole(builder: TextConsoleBuilder): ConsoleView? = null
}
