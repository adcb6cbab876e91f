/*
 * Supplies a Kotlin UI DSL row for picking the GDB executable, bound to any mutable nullable
 * String property; JvmName fixes the JVM class name that holds this top-level function.
 */
@file:JvmName("CLionGdbDebugProfileTypeKt")

package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.openapi.ui.emptyText
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import kotlin.reflect.KMutableProperty0

/**
 * Reads null as empty text and writes the trimmed text back, so clearing the field stores ""
 * rather than null.
 */
fun Panel.gdbExecutableRow(executable: KMutableProperty0<String?>) {
    row(CLionExecutionBundle.message("debugProfile.gdb.executable")) {
        textFieldWithBrowseButton(
            CLionExecutionBundle.message("debugProfile.gdb.executable.chooser.title")
        )
            .align(AlignY.TOP).align(AlignX.FILL)
            .bindText({ executable() ?: "" }, { executable.set(it.trim()) })
            .applyToComponent {
                // Placeholder text appears only while the field is empty.
                emptyText.text = CLionExecutionBundle.message("debugProfile.gdb.executable.placeholder")
            }
            .comment(CLionExecutionBundle.message("debugProfile.gdb.executable.comment"))
    }

}
