package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import java.io.PrintWriter

/** Opens what the [csvPrinter] writes (a view's tables as CSV) in an editor tab, named after the view. */
class OpenAsCsvInEditorAction(private val debugProcess: CidrDebugProcess, private val name: String, private val csvPrinter: (PrintWriter) -> Unit)
  : DumbAwareAction(EmbeddedBundle.message("action.open.csv.in.editor.text"), null, AllIcons.Actions.MenuOpen) {
  override fun actionPerformed(e: AnActionEvent) {
    FileEditorManager.getInstance(debugProcess.project).openFile(LightVirtualFile("$name.csv", PlainTextFileType.INSTANCE, printCsv(csvPrinter)), true)
  }
}
