/*
 * Expands to the debuggee's environment as a JSON-style object of quoted, escaped keys and values.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapEnvironmentMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.environment")) {
  override fun expand(dataContext: DataContext): String? {
    val inferiorCmd = dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY) ?: return null
    // When the parent environment is passed through, the inherited variables are included along
    // with the explicitly set ones.
    val env = if (inferiorCmd.isPassParentEnvironment) inferiorCmd.effectiveEnvironment else inferiorCmd.environment
    // A=1 and B=2 give {"A": "1", "B": "2"}, and an empty environment gives {}.
    return env.entries.joinToString(", ", "{", "}") { (k, v) ->
      "\"${StringUtil.escapeStringCharacters(k)}\": \"${StringUtil.escapeStringCharacters(v)}\""
    }
  }

  companion object {
    const val NAME = "Environment"
  }
}
