/*
 * Expands to the debuggee's process id taken from the data context.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapPidMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.pid")) {
  override fun expand(dataContext: DataContext): String? {
    // The result is null when no pid was supplied to createDapMacroDataContext.
    return dataContext.getData(DAP_INFERIOR_PID_KEY)?.toString()
  }

  companion object {
    const val NAME = "Pid"
  }
}
