/*
 * Builds a per-function assembly listing by running GDB in batch mode with disassemble/m on the
 * program's executable. It then parses the output: lines starting with an indented address become
 * code lines, and a leading number followed by a tab marks the source line for the instructions
 * after it. Any other text is kept only when raw output is enabled.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslationResultBuilder
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessOutput
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.actions.CLionShowAssemblyFuncInfoProvider
import java.io.File

class CLionGDBFuncAsmTranslator(
  archType: ArchitectureType,
  private val gdbExecutablePath: String,
  private val programExecutable: File,
  funcInfo: CLionShowAssemblyFuncInfoProvider.FuncInfo
) : CLionDebuggerFuncAsmTranslator(archType, funcInfo) {
  override fun createDisasmCmd(): GeneralCommandLine {
    val cmd = GeneralCommandLine()
    cmd.exePath = gdbExecutablePath
    cmd.addParameters("--batch", "-ex", "disassemble/m " + funcInfo.fqn, programExecutable.absolutePath)
    return cmd
  }

  override fun createTranslationResult(disasmResult: ProcessOutput, builder: CidrTranslationResultBuilder,
                                       funcInfo: CLionShowAssemblyFuncInfoProvider.FuncInfo): CidrTranslationResult {
    val nonBlankLines = disasmResult.stdout.lines().filter { it.isNotBlank() }
    val disasmPrefix = "   0x"
    val raw = CidrTranslateCodeService.showRawTranslatedCode;

    for (line in nonBlankLines) {
      if (line.startsWith(disasmPrefix)) {
        builder.addTranslatedCodeLine(line.trimStart())
        continue
      }

      val lineEndIdx = line.indexOf('\t')
      if (lineEndIdx != -1) { // 32  {
        try {
          builder.markSrcLine(line.substring(0, lineEndIdx).toInt())
        } catch (e: NumberFormatException) {
          // A prefix before the tab that is not a number drops the line, even in raw mode.
          continue;
        }
      }

      if (raw) {
        builder.addTranslatedCodeLine((line.trimStart()))
      }
    }

    return builder.build()
  }
}
