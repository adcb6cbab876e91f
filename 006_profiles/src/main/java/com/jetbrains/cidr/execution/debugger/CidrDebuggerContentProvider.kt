package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Adds tabs of its own to the layout of each C/C++ debug session (registered as `cidr.debugger.debuggerContentProvider`);
 * [CidrDebugProcess] calls every provider when the session's layout is made.
 */
interface CidrDebuggerContentProvider {
  fun registerContent(debugProcess: CidrDebugProcess, ui: RunnerLayoutUi)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrDebuggerContentProvider> = ExtensionPointName.create("cidr.debugger.debuggerContentProvider")
  }
}
