package com.jetbrains.cidr.cpp.execution.remote

import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind.Custom.ToolchainOriginated
import com.jetbrains.cidr.cpp.toolchains.ui.CustomDebuggerPath
import com.jetbrains.cidr.ui.ItemPrinter
import com.jetbrains.cidr.ui.printerFor

/**
 * Renders a bundled debugger by its title, and for GDB adds a grayed multiarch note after a grayed
 * space.
 */
internal val bundledDebuggerPrinter = printerFor<CLionDebuggerKind.Bundled> { item, state ->
  append(item.title)
  if (item is CLionDebuggerKind.Bundled.GDB) {
    appendGrayed(" ", state)
    appendGrayed(CLionExecutionBundle.message("gdb.multiarch"), state)
  }
}

/**
 * Shows the debugger string only when it is valid and supported, otherwise an INVALID error, then
 * always a grayed note naming the source toolchain.
 */
private val toolchainOriginatedDebuggerPrinter = printerFor<ToolchainOriginated> { item, state ->
  if (item.isValidAndSupported()) {
    append(item.displayString)
  }
  else {
    appendError("INVALID", state)
  }
  appendGrayed(" ", state)
  appendGrayed(CLionExecutionBundle.message("debugger.from.0.toolchain", item.toolchain.name), state)
}

internal val customDebuggerPathPrinter = printerFor<CustomDebuggerPath> { item, _ ->
  append(item.path)
}

/**
 * Checks the toolchain first; on a problem it shows the toolchain name and the error in
 * parentheses and skips the normal rendering.
 */
internal fun toolchainOriginatedDebuggerPrinterWithValidation(isRemoteDebug: Boolean): ItemPrinter {
  return printerFor<ToolchainOriginated> { item, state ->
    val toolchain = item.toolchain
    val errorMessage = getToolchainDebuggerProblemString(toolchain, isRemoteDebug, true)
    if (errorMessage != null) {
      append(toolchain.name)
      appendError(" ($errorMessage)", state)
      return@printerFor
    }
    // Only reached when no problem was found, so the plain printer output is used.
    with(toolchainOriginatedDebuggerPrinter) {
      renderValue(item, state)
    }
  }
}
