/*
 * Runs an external disassembly command for one function and turns its output into a translation
 * result for the assembly view. translate gets the command from createDisasmCmd, runs it and waits
 * for its output, and checks isFailed. A failed run returns stderr as the text. Otherwise the
 * output goes to the subclass's createTranslationResult, with a builder that tags each file with
 * the lowercased architecture name.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslationCommand
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslationResultBuilder
import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.util.ExecUtil
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.actions.CLionShowAssemblyFuncInfoProvider
import com.jetbrains.cidr.execution.debugger.CidrDebuggerModuleMemory
import com.jetbrains.cidr.execution.debugger.memory.disasm.DisasmFileType

import org.jetbrains.annotations.Nls

abstract class CLionDebuggerFuncAsmTranslator(
  private val archType: ArchitectureType,
  val funcInfo: CLionShowAssemblyFuncInfoProvider.FuncInfo
) : CidrTranslator {

  override val name: String
    @Nls
    get() = CLionExecutionBundle.message("asm.translator.name")
  override val popupItemText: String
    @Nls(capitalization = Nls.Capitalization.Title)
    get() = CLionExecutionBundle.message("debug.asm.translator.popup.text")
  override val type: String
    get() = "cidr.debugger.asm"

  @Nls
  override fun getFailedNotificationText(e: ExecutionException): String {
    return when {
      // A null or blank message falls back to the generic error text, so the detailed message
      // never shows an empty detail.
      e.message.isNullOrBlank() -> CLionExecutionBundle.message("error.failed.to.get.assembly")
      else -> CLionExecutionBundle.message("error.failed.to.get.assembly.with.details", e.message.toString())
    }
  }

  @Throws(ExecutionException::class)
  override suspend fun translate(customCommand: CidrTranslationCommand?): CidrTranslationResult? {
    val cmd = createDisasmCmd()
    val disasmResult = try {
      // A failure to run the command is logged at debug level and rethrown unchanged rather than
      // turned into a result.
      ExecUtil.execAndGetOutput(cmd)
    }
    catch (e: ExecutionException) {
      CidrTranslateCodeService.LOG.debug("Disassembly command failed", e)
      throw e
    }
    // The guard skips building the joined stdout and stderr string when debug logging is off.
    if (CidrTranslateCodeService.LOG.isDebugEnabled) {
      CidrTranslateCodeService.LOG.debug("Disassembly finished\nstdout: " + disasmResult.stdout.trimEnd() + "\nstderr: " + disasmResult.stderr.trimEnd() +
                                         "\nexit code: " + disasmResult.exitCode)
    }
    if (isFailed(disasmResult)) {
      // A failed run still yields a result. Its content is the tool's stderr and it has no further
      // entries, so the subclass parser is never reached.
      return CidrTranslationResult(disasmResult.stderr, DisasmFileType, emptyList())
    }

    // The lambda gets a file and stores the architecture's enum name, lowercased, under
    // DISASM_ARCH.
    val builder = CidrTranslationResultBuilder(DisasmFileType) { file ->
      file.putUserData(CidrDebuggerModuleMemory.DISASM_ARCH, this.archType.name.lowercase())
    }
    return createTranslationResult(disasmResult, builder, funcInfo)
  }

  abstract fun createDisasmCmd(): GeneralCommandLine
  abstract fun createTranslationResult(disasmResult: ProcessOutput, builder: CidrTranslationResultBuilder, funcInfo: CLionShowAssemblyFuncInfoProvider.FuncInfo): CidrTranslationResult

  open fun isFailed(disasmResult: ProcessOutput): Boolean {
    // Any stderr output counts as failure even when the exit code is 0, for example a single
    // warning line. Subclasses can override this rule.
    return disasmResult.exitCode != 0 || disasmResult.stderr.isNotEmpty()
  }
}
