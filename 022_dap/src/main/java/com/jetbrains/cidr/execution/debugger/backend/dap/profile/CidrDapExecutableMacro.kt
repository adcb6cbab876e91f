/*
 * Expands to the debuggee's executable path with forward slashes and escaped string characters.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.PathUtil
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapExecutableMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.executable")) {
  override fun expand(dataContext: DataContext): String? {
    val inferiorCmd = dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY) ?: return null
    // Slashes are normalised before escaping, so C:\app\x.exe yields C:/app/x.exe instead of
    // doubled backslashes. With no command line in the context, the result is null.
    return StringUtil.escapeStringCharacters(PathUtil.toSystemIndependentName(inferiorCmd.exePath))
  }

  companion object {
    const val NAME = "Executable"
  }
}
