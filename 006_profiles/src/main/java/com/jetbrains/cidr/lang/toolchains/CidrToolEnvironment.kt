package com.jetbrains.cidr.lang.toolchains

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.system.LocalHost

/**
 * The environment (toolchain and its settings) the C/C++ tools of a run or debug session start in.
 */
abstract class CidrToolEnvironment {
  /** The machine the tools run on: this one unless an environment says otherwise. */
  open val hostMachine: HostMachine get() = LocalHost

  /**
   * Adjusts a command line so that it runs in this environment; on this machine it runs as it is.
   */
  @Throws(ExecutionException::class)
  open fun prepare(commandLine: GeneralCommandLine, prepareFor: PrepareFor) {
  }

  /** What a prepared command line is for. */
  enum class PrepareFor { BUILD, RUN }
}
