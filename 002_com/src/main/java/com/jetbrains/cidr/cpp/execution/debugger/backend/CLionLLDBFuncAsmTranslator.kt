package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslationResultBuilder
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.editor.Editor
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.actions.CLionShowAssemblyFuncInfoProvider
import java.io.File

/**
 * Works together with the com.jetbrains.cidr.cpp.actions.CLionShowAssemblyFuncInfoProvider action.
 *
 * CLionLLDBFuncAsmTranslator is responsible for processing the result of the `disassemble --mixed` LLDB command.
 *
 * Source marker lines look like "** NNN code string...". A marker is matched when:
 * - the line number NNN is in the function line range, and
 * - the code string occurs in the corresponding editor line.
 * Matched lines are marked as source lines; assembly lines are kept only after the first matched marker.
 * If no marker matches, all lines are shown with leading whitespace removed.
 */
class CLionLLDBFuncAsmTranslator(
  archType: ArchitectureType,
  private val lldbExecutable: File,
  private val programExecutable: File,
  funcInfo: CLionShowAssemblyFuncInfoProvider.FuncInfo,
  private val editor: Editor,
) : CLionDebuggerFuncAsmTranslator(archType, funcInfo) {

  override fun createDisasmCmd(): GeneralCommandLine {
    val fnName = funcInfo.fqn.trimStart(':')
    return GeneralCommandLine().apply {
      exePath = lldbExecutable.absolutePath
      parametersList.clearAll()
      addParameter("--batch")
      addParameter("-o")
      addParameter("settings set target.preload-symbols true")
      addParameter("-o")
      addParameter("disassemble --mixed -n $fnName")
      addParameter(programExecutable.absolutePath)
    }
  }

  override fun isFailed(disasmResult: ProcessOutput): Boolean =
    disasmResult.exitCode != 0 ||
    disasmResult.stdout.isEmpty() && disasmResult.stderr.isNotEmpty() ||
    disasmResult.stderr.contains("Unable to find symbol")


  override fun createTranslationResult(
    disasmResult: ProcessOutput,
    builder: CidrTranslationResultBuilder,
    funcInfo: CLionShowAssemblyFuncInfoProvider.FuncInfo,
  ): CidrTranslationResult {
    // Blank lines are dropped before both passes, so the fallback output below never contains
    // empty lines either.
    val translatedCodeLines = disasmResult.stdout.lines().filter { !it.isBlank() }

    var srcMarkerDetected = false
    val editorLines: List<String> = editor.document.text.lines()
    val funcLineRange: IntRange = funcInfo.lineRange
    val ignoredLinePrefix = "   "
    val lineMarkerPrefix = "** "

    val showRawTranslatedCode = CidrTranslateCodeService.showRawTranslatedCode

    for (codeLine in translatedCodeLines) {
      // Lines starting with three spaces are never shown as assembly and reach the result only
      // when raw output is on.
      if (codeLine.startsWith(ignoredLinePrefix)) {
        if (showRawTranslatedCode) {
          builder.addTranslatedCodeLine(codeLine)
        }
        continue
      }
      if (codeLine.startsWith(lineMarkerPrefix)) {
        // The line number ends at the first space or tab after "** "; a marker with no separator
        // is skipped entirely, even in raw mode.
        val lineNumEndIdx = codeLine.indexOfAny(charArrayOf(' ', '\t'), startIndex = lineMarkerPrefix.length)
        if (lineNumEndIdx != -1) {
          try {
            // Marker line numbers are 1-based, so editor line N is read at index N - 1 below;
            // getOrNull yields null past the end of the document.
            val srcLineNum = codeLine.substring(startIndex = lineMarkerPrefix.length, endIndex = lineNumEndIdx).toInt()
            // Markers outside the function's line range, such as inlined code from other places,
            // never mark a source line.
            if (srcLineNum !in funcLineRange) {
              if (showRawTranslatedCode) {
                builder.addTranslatedCodeLine(codeLine)
              }
              continue
            }
            val codeSnippet = codeLine.substring(startIndex = lineNumEndIdx).trim()
            val editorLine: String? = editorLines.getOrNull(srcLineNum - 1)
            // Matching is a plain substring test against the editor line, so any edit since the
            // build can stop a marker from matching.
            if (editorLine != null && editorLine.contains(codeSnippet)) {
              builder.markSrcLine(srcLineNum)
              srcMarkerDetected = true
              if (showRawTranslatedCode) {
                builder.addTranslatedCodeLine(codeLine)
              }
              continue
            }
            if (showRawTranslatedCode) {
              builder.addTranslatedCodeLine(codeLine)
            }
          }
          catch (e: NumberFormatException) {
            // A non-numeric line number is still emitted, even when raw output is off, so such a
            // line is never lost.
            builder.addTranslatedCodeLine(codeLine)
          }
        }
        // Marker lines are never emitted as assembly, matched or not, except through the raw
        // output setting.
        continue
      }
      // code before the first matched marker is dropped
      if (srcMarkerDetected) {
        builder.addTranslatedCodeLine(codeLine.trimStart())
      }
    }
    // no marker matched: show all lines
    if (!srcMarkerDetected) {
      // The fallback replays every non-blank line, including markers and indented lines, which the
      // first pass may already have added in raw mode.
      for (codeLine in translatedCodeLines) {
        builder.addTranslatedCodeLine(codeLine.trimStart())
      }
    }
    return builder.build()
  }
}
