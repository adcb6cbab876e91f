/*
 * Base for debug-target macros that expand one variable name against an environment: extendEnvVars
 * fills a command line from the given variables and pass-parent flag, then merges its parent and
 * configured maps, while the vararg expand hands a lone argument to the abstract expand.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ide.macro.MacroWithParams
import com.intellij.openapi.actionSystem.DataContext

abstract class DebugTargetEnvVarMacro : AbstractDebugTargetMacro(), MacroWithParams {
  protected fun extendEnvVars(envVars: Map<String, String>, passParent: Boolean): Map<String, String> {
    val varData = EnvironmentVariablesData.create(envVars, passParent)
    val commandLine = GeneralCommandLine()
    varData.configureCommandLine(commandLine, true)
    val environment = commandLine.environment
    val parentEnvironment = commandLine.parentEnvironment
    // On a key in both maps the configured value wins, since the right side of Map plus overrides the
    // left.
    return parentEnvironment + environment
  }

  override fun preview(dataContext: DataContext) = "$$name(VAR_NAME)$"

  /**
   * The vararg overload calls this only with exactly one argument; zero or several arguments give
   * null without reaching it.
   */
  abstract fun expand(params: DebugTargetParameters, envVar: String): String?

  override fun expand(params: DebugTargetParameters, vararg args: String): String? =
    expand(params, args.singleOrNull() ?: return null)
}
