/*
 * Expands to the debuggee's arguments as a bracketed list of quoted, escaped strings. It returns
 * null when the data context holds no command line.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapArgumentsMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.arguments")) {
  override fun expand(dataContext: DataContext): String? {
    val inferiorCmd = dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY) ?: return null
    // Arguments x and y give ["x", "y"]. Quotes and control characters inside an argument are
    // escaped, and an empty argument list gives [].
    return inferiorCmd.parametersList.list.joinToString(", ", "[", "]") {
      "\"${StringUtil.escapeStringCharacters(it)}\""
    }
  }

  companion object {
    const val NAME = "Arguments"
  }
}
