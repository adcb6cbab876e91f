package com.intellij.cidr.translateCode

import com.intellij.execution.ExecutionException
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

/**
 * Translates a source file (or a part of it) into another form shown beside it: assembly from the compiler, or one
 * function's disassembly from the debugger.
 */
interface CidrTranslator {
  val name: String

  /** The translator's entry when the user chooses among several. */
  val popupItemText: String

  /** The kind of translation ("cidr.compiler.asm", "cidr.debugger.asm", ...). */
  val type: String

  fun getFailedNotificationText(e: ExecutionException): String

  /** Runs the translation (with the user's own command line, if given); null when there is nothing to show. */
  @Throws(ExecutionException::class)
  suspend fun translate(customCommand: CidrTranslationCommand?): CidrTranslationResult?
}

/** Gives the translators for the file of an editor (registered as `cidr.translateCode.translatorProvider`). */
interface CidrTranslatorProvider {
  fun isAvailable(editor: Editor, srcFile: VirtualFile?, dataContext: DataContext): Boolean

  fun getTranslators(editor: Editor, srcFile: VirtualFile?, dataContext: DataContext): List<CidrTranslator>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrTranslatorProvider> = ExtensionPointName.create("cidr.translateCode.translatorProvider")
  }
}

/** The command line a translation ran, which the user may change and run again. */
data class CidrTranslationCommand(val exePath: String, val arguments: List<String>, val workingDirectory: String?) {
  override fun toString(): String = (listOf(exePath) + arguments).joinToString(" ")
}
