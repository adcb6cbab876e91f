package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslationCommand
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.cpp.toolchains.CPPBuildUtil
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.lang.workspace.compiler.ClangClCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.MSVCCompilerKind
import java.io.File
import java.nio.file.Path

/**
 * Shows the assembly the compiler makes of one source file: the file's own compiler switches (those of its compile
 * descriptor, without the source file, the output and the compile-only switches), changed by the compiler's translator
 * ([prepareCompilationArguments]), with the switches that make it write assembly ([getAsmGenerationArguments]); the
 * compiler's output then becomes the result ([getTranslationResult]). The user may edit the command and run it again.
 */
abstract class CompilerAsmTranslator(val compileDescriptor: CLionCompileFileUtil.FileDescriptor, val project: Project) : CidrTranslator {
  override val name: String
    get() = CLionExecutionBundle.message("compiler.asm.translator.name")

  override val popupItemText: String
    get() = CLionExecutionBundle.message("compiler.asm.translator.popup.text")

  override val type: String
    get() = TYPE

  /** The source file as the compiler sees it (its path on the toolchain's host). */
  val fileToCompile: String
    get() = mapPath(compileDescriptor, compileDescriptor.file.path)

  /** The file's compiler switches as this compiler's translation wants them, before the assembly switches are added. */
  protected abstract fun prepareCompilationArguments(compilerArguments: List<String>): List<String>

  /** The whole argument list that makes the compiler write the assembly of [fileToCompile]. */
  protected abstract suspend fun getAsmGenerationArguments(compilerArguments: List<String>): List<String>

  /** What the compiler's run gave, as the text to show. */
  protected abstract fun getTranslationResult(command: CidrTranslationCommand, compilerResult: ProcessOutput): CidrTranslationResult

  override fun getFailedNotificationText(e: ExecutionException): String =
    if (e.message.isNullOrBlank()) CLionExecutionBundle.message("error.failed.to.get.assembly")
    else CLionExecutionBundle.message("error.failed.to.get.assembly.with.details", e.message!!)

  @Throws(ExecutionException::class)
  override suspend fun translate(customCommand: CidrTranslationCommand?): CidrTranslationResult? {
    val command = customCommand ?: CidrTranslationCommand(
      compileDescriptor.compilerExecutable.path,
      getAsmGenerationArguments(prepareCompilationArguments(compilationSwitches())),
      compileDescriptor.directory.path)
    val environment = compileDescriptor.environment
    val commandLine = CPPBuildUtil.buildCommandLine(environment, command.exePath, command.workingDirectory?.let { Path.of(it) },
                                                    command.arguments, true, mapOf(), false)
    val output = CidrCoroutineHelper.withProcessHandleDestroy({ environment.hostMachine.createProcessBuilder().build(commandLine) }) { handler ->
      coroutineToIndicator { CidrRunProcessUtil.runProcess(handler, it, Int.MAX_VALUE) }
    }
    return getTranslationResult(command, output)
  }

  /** The options (toggles) shown with the result; changing one translates again. */
  protected fun createOptions(supportsIntelSyntax: Boolean): List<AnAction> = listOf(CLionAsmUseIntelSyntax(supportsIntelSyntax))

  /**
   * The descriptor's switches without the source file and without what makes the compiler write another output or none
   * (`-c`, `-S`, `-E`, `-fsyntax-only`, `-o FILE`, dependency files; `/c`, `/Fo`, `/Fa` of MSVC-like compilers).
   */
  private fun compilationSwitches(): List<String> {
    val sources = setOf(compileDescriptor.file.path, fileToCompile, compileDescriptor.file.absoluteFile.path)
    val msvcLike = compileDescriptor.compilerKind == MSVCCompilerKind || compileDescriptor.compilerKind == ClangClCompilerKind
    val result = ArrayList<String>()
    val switches = compileDescriptor.switches
    var i = 0
    while (i < switches.size) {
      val switch = switches[i++]
      when {
        switch in sources || File(compileDescriptor.directory, switch).path in sources -> {}
        msvcLike && (switch == "/c" || switch.startsWith("/Fo") || switch.startsWith("/Fa") || switch.startsWith("/FA")) -> {}
        msvcLike -> result.add(switch)
        switch in SWITCHES_WITH_VALUE -> i++
        switch in OUTPUT_SWITCHES || (switch.startsWith("-o") && switch.length > 2) || switch.startsWith("-MF") -> {}
        else -> result.add(switch)
      }
    }
    return result
  }

  companion object {
    const val TYPE: String = "cidr.compiler.asm"
    private val OUTPUT_SWITCHES = setOf("-c", "-S", "-E", "-fsyntax-only", "-M", "-MM", "-MD", "-MMD", "-MP")
    private val SWITCHES_WITH_VALUE = setOf("-o", "-MF", "-MT", "-MQ")
  }
}
