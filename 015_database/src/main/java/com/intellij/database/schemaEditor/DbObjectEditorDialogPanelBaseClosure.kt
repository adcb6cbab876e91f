/*
 * Suspending callable that runs generate on the receiver panel when invoked.
 */
package com.intellij.database.schemaEditor

internal class DbObjectEditorDialogPanelBaseClosure(val receiver: DbObjectEditorDialogPanelBase) : suspend () -> Unit {
  override suspend fun invoke() = receiver.generate()
}
