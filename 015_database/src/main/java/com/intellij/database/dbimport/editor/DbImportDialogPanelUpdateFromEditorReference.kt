/*
 * Wraps the panel's updateFromEditor as a storable suspend function value.
 */
package com.intellij.database.dbimport.editor

private class DbImportDialogPanelUpdateFromEditorReference(private val receiver: DbImportDialogPanel) : suspend () -> Unit {
  override suspend fun invoke() = receiver.updateFromEditor()
}
