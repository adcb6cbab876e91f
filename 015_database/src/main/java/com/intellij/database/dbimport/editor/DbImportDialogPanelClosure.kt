/*
 * Wraps a dialog panel as a suspending no-argument function, so invoking it runs updateFromEditor
 * on that panel.
 */
package com.intellij.database.dbimport.editor

// Bound reference to DbImportDialogPanel.updateFromEditor
internal class DbImportDialogPanelClosure(private val receiver: DbImportDialogPanel) : suspend () -> Unit {
  override suspend fun invoke() {
    receiver.updateFromEditor()
  }
}
