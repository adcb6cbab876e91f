package com.intellij.database.view.ui

import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * The preview of a dialog's SQL: the preview's toolbar above its editor. The key names the dialog whose layout it is (the host here
 * keeps no layouts).
 */
class SqlPreviewPanel(@Suppress("UNUSED_PARAMETER") dimensionKey: String, val previewComponent: SqlPreviewComponent) : JPanel(BorderLayout()) {
  init {
    add(previewComponent.createToolbar(), BorderLayout.NORTH)
    add(previewComponent.editor, BorderLayout.CENTER)
  }
}
