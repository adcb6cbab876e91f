package com.intellij.database.console

import com.intellij.database.script.ScriptModel
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.tree.TokenSet

/** Tells the statements that are no DML apart, so a script splits into runs of DML (run in batches) and runs of others. */
internal class RunSqlScriptActionRunScriptClosure(private val dmlSet: NotNullLazyValue<TokenSet>) : Condition<ScriptModel.StatementIt<*>> {
  override fun value(t: ScriptModel.StatementIt<*>): Boolean = RunSqlScriptAction.notDml(dmlSet, t)
}
