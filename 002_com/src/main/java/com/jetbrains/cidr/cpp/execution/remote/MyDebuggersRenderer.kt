/*
 * Shows the entries of a debugger-selection list through a chain of printers handed to
 * BaseListRenderer, and draws separators between groups of entries of different types. The
 * isRemote flag is passed to the printer for toolchain-originated debuggers, which validates those
 * entries.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind.Custom.ToolchainOriginated
import com.jetbrains.cidr.cpp.toolchains.ui.CustomDebuggerPath
import com.jetbrains.cidr.ui.BaseListRenderer
import com.jetbrains.cidr.ui.CustomEditableComboItem
import com.jetbrains.cidr.ui.CustomEditableComboItemPrinter
import com.jetbrains.cidr.ui.FileItemPrinter
import java.io.File
import javax.swing.JList

internal class MyDebuggersRenderer(val isRemote: Boolean) : BaseListRenderer(
  FileItemPrinter(true),
  bundledDebuggerPrinter,
  toolchainOriginatedDebuggerPrinterWithValidation(isRemote),
  CustomEditableComboItemPrinter,
  customDebuggerPathPrinter
) {
  /**
   * An empty separator goes above the first row of each group (toolchain-originated, File,
   * editable combo item, custom path) whose previous row has another type; e.g. rows [File, File,
   * CustomDebuggerPath] get one only above index 2, and row 0 never gets one.
   */
  override fun getSeparatorAbove(list: JList<*>, value: Any?, index: Int): String? = when {
    index == 0 -> null
    value is ToolchainOriginated && list.model.getElementAt(index - 1) !is ToolchainOriginated -> ""
    value is File && list.model.getElementAt(index - 1) !is File -> ""
    value is CustomEditableComboItem && list.model.getElementAt(index - 1) !is CustomEditableComboItem -> ""
    value is CustomDebuggerPath && list.model.getElementAt(index - 1) !is CustomDebuggerPath -> ""
    else -> super.getSeparatorAbove(list, value, index)
  }
}
