package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.PathUtil
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle

class CidrDapWorkingDirMacro : CLionDapDebuggerMacro(NAME, CidrDapBundle.message("macro.workingDir")) {
    override fun expand(dataContext: DataContext): String? {
        // Without an inferior command line in the context the macro is unavailable and returns
        // null.
        val inferiorCmd = dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY) ?: return null
        val workingDirectory = inferiorCmd.workingDirectory?.toString()
        // A set directory is emitted with forward slashes and escaped; an unset one expands to an
        // empty string.
        return if (workingDirectory != null) {
            StringUtil.escapeStringCharacters(PathUtil.toSystemIndependentName(workingDirectory))
        } else {
            ""
        }
    }

    companion object {
        const val NAME = "WorkingDir"
    }
}
