/*
 * Contract for supplying the disassembly translators for one executable and function.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.openapi.editor.Editor
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.actions.CLionShowAssemblyFuncInfoProvider

import java.io.File

interface CLionDebuggerFuncAsmTranslatorProvider {
    /**
     * Each call gets the executable file, its architecture, the editor and the function to
     * disassemble.
     */
    fun getTranslators(executable: File, archType: ArchitectureType, editor: Editor, function: CLionShowAssemblyFuncInfoProvider.FuncInfo): List<CidrTranslator>
}
