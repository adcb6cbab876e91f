/*
 * Suspending callable that, when invoked, runs the receiver panel's
 * clearErrorOnReturnToCleanState.
 */
package com.intellij.database.schemaEditor

internal class DbObjectEditorDialogPanelBaseClearErrorOnReturnReference(val receiver: DbObjectEditorDialogPanelBase) : suspend () -> Unit {
  override suspend fun invoke() = receiver.clearErrorOnReturnToCleanState()
}
