/*
 * Expands to the debuggee's working directory with forward slashes and escaped characters.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.PathUtil
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapWorkingDirMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.workingDir")) {
  override fun expand(dataContext: DataContext): String? {
    val inferiorCmd = dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY) ?: return null
    // Unlike the other command-line macros, a missing directory gives an empty string. A missing
    // command line still gives null.
    return inferiorCmd.workingDirectory?.let {
      StringUtil.escapeStringCharacters(PathUtil.toSystemIndependentName(it.toString()))
    } ?: ""
  }

  companion object {
    const val NAME = "WorkingDir"
  }
}
