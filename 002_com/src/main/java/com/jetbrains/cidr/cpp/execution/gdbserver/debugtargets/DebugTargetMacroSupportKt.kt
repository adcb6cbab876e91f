/*
 * Holds two top-level values for debug target macros: a filter that keeps every macro except
 * editor macros, and a data key under which DebugTargetParameters are passed.
 */
@file:JvmName("DebugTargetMacroSupportKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.ide.macro.EditorMacro
import com.intellij.ide.macro.Macro
import com.intellij.openapi.actionSystem.DataKey

val DEBUG_TARGET_MACRO_FILTER: (Macro) -> Boolean = {
    when (it) {
        // editor macros are excluded
        is EditorMacro -> false
        else -> true
    }
}

val DEBUG_TARGET_PARAMETERS: DataKey<DebugTargetParameters> = DataKey.create("clion.debugTargetParameters")
