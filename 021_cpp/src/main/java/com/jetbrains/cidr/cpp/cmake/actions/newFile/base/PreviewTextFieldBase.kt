package com.jetbrains.cidr.cpp.cmake.actions.newFile.base

import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import java.awt.BorderLayout
import javax.swing.JPanel

/** Shows, read-only, the part of the build file where the focused target gets the new files. */
abstract class PreviewTextFieldBase<T : NewFileTarget<*>> : JPanel(BorderLayout()) {
  private val text = JBTextArea(4, 40).apply { isEditable = false }

  init {
    add(JBScrollPane(text), BorderLayout.CENTER)
  }

  protected abstract fun previewText(target: T): String

  fun setTarget(target: T) {
    text.text = previewText(target)
    text.caretPosition = 0
  }
}
