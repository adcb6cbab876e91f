package com.jetbrains.cidr.cpp.toolchains.ui

import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import javax.swing.JComboBox

/** A debugger the user gave by its path, with the kind it is (custom GDB, custom LLDB). */
data class CustomDebuggerPath(val debuggerKind: CPPDebugger.Kind, val path: String)

private const val CUSTOM_DEBUGGER_KIND = "cidr.customDebuggerKind"

/** The kind a debugger combo box gives the path typed into it; null for none yet. */
fun getCustomDebuggerKind(combo: JComboBox<*>): CPPDebugger.Kind? = combo.getClientProperty(CUSTOM_DEBUGGER_KIND) as CPPDebugger.Kind?

fun setCustomDebuggerKind(combo: JComboBox<*>, kind: CPPDebugger.Kind?) {
  combo.putClientProperty(CUSTOM_DEBUGGER_KIND, kind)
}
