/*
 * Function object handing a reusable statement to runBatch of its receiver, which must be a
 * RunSqlScriptAction.Runner or the cast throws.
 */
package com.intellij.database.console

import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement

internal class RunSqlScriptActionStatementRunBatchReference(private val receiver: Any?) :
  Function1<ReusableSmartStatement<String>, Unit> {
  override fun invoke(p0: ReusableSmartStatement<String>): Unit = (receiver as RunSqlScriptAction.Runner).runBatch(p0)
}
