/*
 * Expands to the debugger port taken from the data context.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapDebuggerPortMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.debuggerPort")) {
  override fun expand(dataContext: DataContext): String? {
    // A missing port gives null, not an empty string; port 4711 gives "4711".
    return dataContext.getData(DAP_DEBUGGER_PORT_KEY)?.toString()
  }

  companion object {
    const val NAME = "DebuggerPort"
  }
}
