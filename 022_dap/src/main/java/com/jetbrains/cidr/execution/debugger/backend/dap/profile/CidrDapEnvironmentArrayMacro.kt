/*
 * Expands to the debuggee's environment as a bracketed list of quoted KEY=VALUE strings.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapEnvironmentArrayMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.environmentArray")) {
  override fun expand(dataContext: DataContext): String? {
    val inferiorCmd = dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY) ?: return null
    // When the parent environment is passed through, the inherited variables are included as well,
    // not only the ones set explicitly.
    val env = if (inferiorCmd.isPassParentEnvironment) inferiorCmd.effectiveEnvironment else inferiorCmd.environment
    // Key and value are escaped separately, so A=1 becomes "A=1". An empty environment gives [].
    return env.entries.joinToString(", ", "[", "]") { (k, v) ->
      "\"${StringUtil.escapeStringCharacters(k)}=${StringUtil.escapeStringCharacters(v)}\""
    }
  }

  companion object {
    const val NAME = "EnvironmentArray"
  }
}
