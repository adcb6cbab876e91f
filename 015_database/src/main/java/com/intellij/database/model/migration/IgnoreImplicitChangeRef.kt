/*
 * No-argument function object holding the dialog; each call runs the dialog's handler.
 */
package com.intellij.database.model.migration

// Forwards to DbMigrationDialog.onIgnoreImplicitChange
internal class IgnoreImplicitChangeRef(private val dialog: DbMigrationDialog) : () -> Unit {
  override fun invoke() {
    dialog.onIgnoreImplicitChange()
  }
}
