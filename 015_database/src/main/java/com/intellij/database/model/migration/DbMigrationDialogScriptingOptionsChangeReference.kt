/*
 * Wraps a DbMigrationDialog as a one-argument function that forwards each ScriptingOptions value
 * to the dialog's onScriptingOptionsChange, so the handler can be passed wherever a Function1 is
 * expected.
 */
package com.intellij.database.model.migration

import com.intellij.database.script.generator.ScriptingOptions
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DbMigrationDialogScriptingOptionsChangeReference(
  receiver: DbMigrationDialog
) : FunctionReferenceImpl(1, receiver, DbMigrationDialog::class.java, "onScriptingOptionsChange",
    "onScriptingOptionsChange(Lcom/intellij/database/script/generator/ScriptingOptions;)V", 0),
  Function1<ScriptingOptions, Unit> {
  override fun invoke(p1: ScriptingOptions) {
    return (this.receiver as DbMigrationDialog).onScriptingOptionsChange(p1)
  }
}
