package com.intellij.clion.embedded.iar

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessOutput
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

/** Runs a compiler probe on the environment's machine and collects its output; a probe taking a minute is timed out. */
class CompilerRunner {
  @Throws(ExecutionException::class)
  fun run(commandLine: GeneralCommandLine, environment: CidrToolEnvironment): ProcessOutput =
    environment.hostMachine.runProcess(commandLine, TIMEOUT_MS)

  private companion object {
    const val TIMEOUT_MS = 60_000
  }
}
