package com.intellij.database.schemaEditor

internal class DbObjectEditorDialogPanelBaseClosure2(val receiver: DbObjectEditorDialogPanelBase) : suspend () -> Unit {
  /**
   * Delegates to the panel's clearErrorOnReturnToCleanState each time it is invoked.
   */
  override suspend fun invoke() = receiver.clearErrorOnReturnToCleanState()
}
