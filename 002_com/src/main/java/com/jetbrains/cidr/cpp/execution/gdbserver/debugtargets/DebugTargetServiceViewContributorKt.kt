/*
 * Builds a dialog panel that fills its parent and keeps the caller's content centered within it.
 */
@file:JvmName("DebugTargetServiceViewContributorKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel

internal fun centeredPanel(init: Panel.() -> Unit): DialogPanel = panel {
  row {
    panel {
      init()
      align(Align.CENTER)
    }
    // Lets the row grow vertically so the content stays vertically centered.
    resizableRow()
  }
  resizableColumn()
  align(Align.FILL)
}
