package com.jetbrains.cidr.lang.toolchains

import com.intellij.util.execution.ParametersListUtil

/** Collects compiler switches as they are; a compiler kind's builder writes its own switches on top of them. */
class CidrSwitchBuilder {
  private val switches = ArrayList<String>()

  fun build(): CidrCompilerSwitches = CidrCompilerSwitches(switches)

  companion object {
    /** The switches of a command line written in the format (quotes group, backslashes escape). */
    @JvmStatic
    fun parseArgs(commandLine: String, format: CidrCompilerSwitches.Format): List<String> = ParametersListUtil.parse(commandLine)
  }
}
