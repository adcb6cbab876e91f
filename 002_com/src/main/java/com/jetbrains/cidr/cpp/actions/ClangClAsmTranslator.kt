/*
 * Turns a finished clang-cl compile into assembly output. It reuses the MSVC translator's setup
 * and replaces only the way the result is read. A failed compile returns the compiler's stdout.
 * Otherwise it reads output.asm from the descriptor's directory, deletes it, and parses it as
 * GAS-syntax assembly into a translation result.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslationCommand
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslationResultBuilder
import com.intellij.cidr.translateCode.GasAsm
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.execution.debugger.memory.disasm.DisasmFileType
import java.io.File

internal class ClangClAsmTranslator(compileDescriptor: CLionCompileFileUtil.FileDescriptor, srcFilePath: String, project: Project) :
  MSVCAsmTranslator(compileDescriptor, srcFilePath, project) {

  override fun getTranslationResult(command: CidrTranslationCommand, compilerResult: ProcessOutput): CidrTranslationResult {
    val options = createOptions(false)
    if (compilerResult.exitCode != 0) {
      // On a non-zero exit code the compiler's stdout becomes the result text, so the user sees
      // the diagnostics instead of assembly.
      return CidrTranslationResult(compilerResult.stdout, null, null, command, options)
    }

    val asmFile = File(compileDescriptor.directory, "output.asm")
    if (!asmFile.exists()) {
      return CidrTranslationResult("Cannot find assembly file ${asmFile.absolutePath}", null, null, command, options)
    }

    val asm = asmFile.readText()
    // The listing is removed once read, so a later compile that writes none gets the missing-file
    // message instead of reusing this text.
    asmFile.delete()

    val result = CidrTranslationResultBuilder(DisasmFileType, command, options)
    // The parser gets the service's raw-code setting and the toolchain's remote-like flag, and
    // appends the parsed lines to the builder.
    return GasAsm(
      asm,
      srcFilePath,
      CidrTranslateCodeService.showRawTranslatedCode,
      compileDescriptor.environment.toolchain.toolSetKind.isRemoteLike,
      true,
    ).processLines(result)
  }
}
