package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.ui.TextTransferable
import java.io.PrintWriter
import java.io.StringWriter

/** Copies what the [csvPrinter] writes (a view's tables as CSV) to the clipboard. */
class ExportCsvToClipboardAction(private val csvPrinter: (PrintWriter) -> Unit)
  : DumbAwareAction(EmbeddedBundle.message("action.export.csv.to.clipboard.text"), null, AllIcons.Actions.Copy) {
  override fun actionPerformed(e: AnActionEvent) {
    CopyPasteManager.getInstance().setContents(TextTransferable(printCsv(csvPrinter)))
  }
}

internal fun printCsv(csvPrinter: (PrintWriter) -> Unit): String = StringWriter().also { PrintWriter(it).use(csvPrinter) }.toString()
