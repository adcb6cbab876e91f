/*
 * Ends the grants editor's current cell edit whenever the popup it listens to closes.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent

internal class GrantsColumnInfoGrantsEditorPopupCloseListener(private val grantsEditor: GrantsColumnInfo<*>.GrantsEditor) : JBPopupListener {
  override fun onClosed(event: LightweightWindowEvent) {
    grantsEditor.stopCellEditing()
  }
}
