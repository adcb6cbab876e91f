// Stand-in for the host platform: a dialog around a panel.
@file:JvmName("DialogKt")
package com.intellij.ui.components

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.JComponent

/** A dialog with the panel as its content; OK applies a DialogPanel's bindings. */
fun dialog(title: String, panel: JComponent, resizable: Boolean = false): DialogWrapper = object : DialogWrapper(true) {
  init {
    setTitle(title)
    init()
  }

  override fun createCenterPanel(): JComponent = panel

  override fun doOKAction() {
    (panel as? DialogPanel)?.apply()
    super.doOKAction()
  }
}
