/*
 * Builds MSVC arguments that emit an annotated assembly listing for one file, then turns the
 * compiler run into a translation result. prepareCompilationArguments strips any listing and
 * compile-only switches, and getAsmGenerationArguments appends its own set. getTranslationResult
 * then reads "output.asm" from compileDescriptor.directory, deletes it and passes the text to
 * Masm. The listing name is written in two places, so both must change together.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslationCommand
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslationResultBuilder
import com.intellij.cidr.translateCode.Masm
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.execution.debugger.memory.disasm.DisasmFileType
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import java.io.File
import kotlin.io.readText

open class MSVCAsmTranslator(compileDescriptor: CLionCompileFileUtil.FileDescriptor, srcFilePath: String, project: Project) :
  CompilerAsmTranslator(compileDescriptor, project) {
  val srcFilePath: String

  init {
    this.srcFilePath = srcFilePath
  }

  // Drops existing assembly listing and compile-only switches; they are added again for asm generation
  override fun prepareCompilationArguments(compilerArguments: List<String>): List<String> {
    // This is a prefix match, so "/Fa" variants such as "/FAcs" are removed too, while "/c" is
    // removed only on an exact match.
    return compilerArguments.filter { arg: String -> !arg.startsWith("/Fa") && !arg.startsWith("/FA") && arg != "/c" }
  }

  override suspend fun getAsmGenerationArguments(compilerArguments: List<String>): List<String> {
    val builder = CompilerSpecificSwitchBuilder.getBuilder(compileDescriptor.compilerKind)
    builder.withSwitch("/c")
    // getTranslationResult looks for exactly this name inside compileDescriptor.directory.
    builder.withSwitch("/Faoutput.asm")
    builder.withSwitch("/FAs")
    builder.withSwitch(fileToCompile)
    return compilerArguments + builder.buildRaw()
  }

  override fun getTranslationResult(
    command: CidrTranslationCommand,
    compilerResult: ProcessOutput
  ): CidrTranslationResult {
    val options = createOptions(false)
    if (compilerResult.exitCode != 0) {
      // On a non-zero exit no listing is read, and the compiler's stdout becomes the result text.
      return CidrTranslationResult(compilerResult.stdout, null, null, command, options)
    } else {
      val asmFile = File(compileDescriptor.directory, "output.asm")
      if (!asmFile.exists()) {
        return CidrTranslationResult(
          "Cannot find assembly file " + asmFile.absolutePath, null, null, command, options
        )
      } else {
        val asm = asmFile.readText()
        // The listing is deleted after reading, so a later translation cannot show this run's
        // output.
        asmFile.delete()
        val builder =
          CidrTranslationResultBuilder(
            DisasmFileType.INSTANCE,
            command,
            options
          )
        // The source path and the raw-output setting decide how Masm turns the listing into
        // builder content.
        val masm = Masm(asm, srcFilePath, CidrTranslateCodeService.getShowRawTranslatedCode())
        masm.processOutput(builder)
        return builder.build()
      }
    }
  }
}
