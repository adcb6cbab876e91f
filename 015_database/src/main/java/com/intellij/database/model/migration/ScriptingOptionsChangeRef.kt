/*
 * Function object that hands changed scripting options straight to the dialog's handler; it keeps
 * no state of its own.
 */
package com.intellij.database.model.migration

import com.intellij.database.script.generator.ScriptingOptions

// Forwards to DbMigrationDialog.onScriptingOptionsChange
internal class ScriptingOptionsChangeRef(private val dialog: DbMigrationDialog) : (ScriptingOptions) -> Unit {
  override fun invoke(options: ScriptingOptions) {
    dialog.onScriptingOptionsChange(options)
  }
}
