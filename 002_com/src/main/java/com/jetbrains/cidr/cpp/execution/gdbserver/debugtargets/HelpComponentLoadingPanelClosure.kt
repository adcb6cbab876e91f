/*
 * A loading panel that appears after a 300 ms delay and passes its enabled state on to the help
 * component's editor, so disabling the panel also disables the help text.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBLoadingPanel

import java.awt.BorderLayout

class HelpComponentLoadingPanelClosure internal constructor(disposable: Disposable, private val helpComponent: HelpComponent, layout: BorderLayout?)
  : JBLoadingPanel(layout, disposable, 300) {

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    helpComponent.editor.isEnabled = enabled
  }
}
