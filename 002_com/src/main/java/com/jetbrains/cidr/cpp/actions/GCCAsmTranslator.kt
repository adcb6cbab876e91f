/*
 * Produces a GNU assembler listing for one C/C++ source file by running the configured compiler
 * with extra switches and parsing what it prints. prepareCompilationArguments removes flags that
 * affect color, URLs, temp files, LTO or plain "-g". getAsmGenerationArguments then asks
 * getCompilerInfo to probe the compiler and appends switches suited to its kind, version and
 * target. The probe result is cached in myCompilerInfo, which getTranslationResult reads later. If
 * no probe has been cached, the Intel-syntax and verbose-asm checks there fall back to false.
 * Failed compiles are returned as stderr text, while successful output goes through GasAsm
 * together with demangled names.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslationCommand
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslationResultBuilder
import com.intellij.cidr.translateCode.GasAsm
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.text.VersionComparatorUtil
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.cpp.toolchains.CPPBuildUtil
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.execution.debugger.memory.disasm.DisasmFileType
import com.jetbrains.cidr.lang.workspace.compiler.AppleClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.ClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.util.concurrent.atomic.AtomicReference

class GCCAsmTranslator(compileDescriptor: CLionCompileFileUtil.FileDescriptor,
                       private val srcFilePath: String,
                       project: Project)
  : CompilerAsmTranslator(compileDescriptor, project) {

  /**
   * Holds the latest probe result, reused only while the compiler argument list stays equal; it is
   * null until getCompilerInfo first runs.
   */
  private val myCompilerInfo = AtomicReference<CompilerInfo?>()

  override fun prepareCompilationArguments(compilerArguments: List<String>): List<String> {
    // Prefix matching also drops forms with values, such as "-fdiagnostics-color=always". Only the
    // exact "-g" is removed ("-g3" stays), and getAsmGenerationArguments adds "-g" back.
    return compilerArguments.filterNot {
      it.startsWith("-fdiagnostics-color") ||
      it.startsWith("-fcolor-diagnostics") ||
      it.startsWith("-fdiagnostics-urls") ||
      it.startsWith("-save-temps") ||
      it.startsWith("-flto") ||
      it == "-g"
    }
  }

  override suspend fun getAsmGenerationArguments(compilerArguments: List<String>): List<String> {
    val compilerInfo = getCompilerInfo(compilerArguments)
    val builder = CompilerSpecificSwitchBuilder.Companion.getBuilder(compileDescriptor.compilerKind)
    // The probe decides the switches, so an unknown version (probe failed or no version line) adds
    // neither "-fno-" switch.
    if (compilerInfo.supportsDiagnosticsColor()) {
      builder.withSwitch("-fno-diagnostics-color")
    }
    if (compilerInfo.supportsVerboseAsm()) {
      builder.withSwitch("-fno-verbose-asm")
    }
    // "-o -" sends the assembly to stdout, which getTranslationResult parses; "-S" stops after
    // assembly generation.
    builder.withSwitches(listOf("-g", "-o", "-", "-S"))
    val useIntelSyntax = getOption()
    // A null option keeps the compiler's default syntax, and "-masm=" is sent only when the probed
    // arch contains "x86".
    if (useIntelSyntax != null && compilerInfo.supportsIntelSyntax()) {
      builder.withSwitch("-masm=" + if (useIntelSyntax) "intel" else "att")
    }
    builder.withSwitch(fileToCompile)
    // The new switches, ending with the file to compile, come after all caller arguments.
    return compilerArguments + builder.buildRaw()
  }

  override fun getTranslationResult(command: CidrTranslationCommand,
                                    compilerResult: ProcessOutput): CidrTranslationResult {
    val compilerInfo = myCompilerInfo.get()
    val options = createOptions(compilerInfo?.supportsIntelSyntax() ?: false)
    // A nonzero exit counts as failure only when stdout is empty or stderr has text. A nonzero
    // exit with stdout and an empty stderr is still parsed as assembly.
    if (compilerResult.exitCode != 0 && (compilerResult.stdout.isEmpty() || compilerResult.stderr.isNotEmpty())) {
      return CidrTranslationResult(compilerResult.stderr, command = command, options = options)
    }
    val builder = CidrTranslationResultBuilder(DisasmFileType.INSTANCE, command, options)
    val demangledNames = demangleNames(project, compilerResult.stdout)
    // The fifth argument is true whenever verbose asm is not known to be supported, including when
    // nothing is cached.
    val gasAsm = GasAsm(compilerResult.stdout, srcFilePath, CidrTranslateCodeService.showRawTranslatedCode,
                        compileDescriptor.environment.toolchain.toolSetKind.isRemoteLike,
                        !(compilerInfo?.supportsVerboseAsm() ?: false), demangledNames)
    return gasAsm.processLines(builder)
  }

  private suspend fun getCompilerInfo(compilerArguments: List<String>): CompilerInfo {
    val current = myCompilerInfo.get()
    // A cache hit needs an equal argument list; any changed flag triggers a new probe.
    if (current != null && compilerArguments == current.compilerArguments) {
      return current
    }
    var compilerArch: String? = null
    var compilerVersion: String? = null
    try {
      // "-###" makes the driver print its target and version without compiling
      val commandLine = CPPBuildUtil.buildCommandLine(
        compileDescriptor.environment, compileDescriptor.compilerExecutable.path, compileDescriptor.directory.toPath(),
        listOf("-###") + compilerArguments, true, mapOf(), false
      )
      val cmdResult = CidrCoroutineHelper.withProcessHandleDestroy(
        { compileDescriptor.environment.hostMachine.createProcessBuilder().build(commandLine) }
      ) { f ->
        coroutineToIndicator {
          CidrRunProcessUtil.runProcess(f, it, Int.MAX_VALUE)
        }
      }

      val compilerKind = compileDescriptor.compilerKind
      val versionPrefix = when (compilerKind) {
        ClangCompilerKind, AppleClangCompilerKind -> "clang version"
        else -> "gcc version"
      }

      // The probe's answer is read from stderr. For example, "Target: x86_64-pc-linux-gnu" gives
      // arch "x86_64", and "gcc version 4.9 (build)" gives version "4.9". If a line repeats, the
      // last match wins.
      for (l in cmdResult.stderrLines) {
        val targetPrefix = "Target:"
        if (l.startsWith(targetPrefix)) {
          val targetFull = l.substring(targetPrefix.length).trim()
          val posInT = targetFull.indexOf('-')
          if (posInT != -1) {
            compilerArch = targetFull.substring(0, posInT)
          }
        }
        else {
          val posInV = l.indexOf(versionPrefix)
          if (posInV != -1) {
            val versionFull = l.substring(posInV + versionPrefix.length).trim()
            val posInVa = versionFull.indexOf(' ')
            compilerVersion = if (posInVa == -1) versionFull else versionFull.substring(0, posInVa)
          }
        }
      }
    }
    catch (e: ExecutionException) {
      // Arch and version stay null after a failure, so every support check returns false, and that
      // result is still cached.
      CidrTranslateCodeService.LOG.debug("Failed to get compiler info", e)
    }
    val result = CompilerInfo(compilerArguments, compilerArch, compileDescriptor.compilerKind, compilerVersion)
    myCompilerInfo.set(result)
    return result
  }

  class CompilerInfo(
    val compilerArguments: List<String>,
    val arch: String?,
    private val compilerKind: OCCompilerKind, private val compilerVersion: String?
  ) {

    fun supportsIntelSyntax(): Boolean {
      // For example, "x86_64" gives true, while "aarch64" or a null arch gives false.
      return arch?.contains("x86") ?: false
    }

    fun supportsDiagnosticsColor(): Boolean {
      // If the version is unknown, the answer is false. Otherwise Clang kinds need 3.3 or later
      // and every other kind needs 4.9 or later.
      val version = compilerVersion ?: return false
      return when (compilerKind) {
        ClangCompilerKind, AppleClangCompilerKind -> {
          VersionComparatorUtil.compare(version, "3.3") >= 0
        }
        else -> {
          VersionComparatorUtil.compare(version, "4.9") >= 0
        }
      }
    }

    fun supportsVerboseAsm(): Boolean {
      // Clang kinds need 2.8 or later; any other kind with a known version counts as supporting
      // it.
      val version = compilerVersion ?: return false
      return when (compilerKind) {
        ClangCompilerKind, AppleClangCompilerKind -> {
          VersionComparatorUtil.compare(version, "2.8") >= 0
        }
        else -> {
          return true
        }
      }
    }
  }
}
