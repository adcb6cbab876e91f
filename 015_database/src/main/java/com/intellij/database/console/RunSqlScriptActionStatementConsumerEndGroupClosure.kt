/*
 * Function object passing each statement to runBatch of its receiver; a receiver that is not a
 * RunSqlScriptAction.Runner fails the cast.
 */
package com.intellij.database.console

import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement

internal class RunSqlScriptActionStatementConsumerEndGroupClosure(private val receiver: Any?) :
  Function1<ReusableSmartStatement<String>, Unit> {
  override fun invoke(p0: ReusableSmartStatement<String>): Unit = (receiver as RunSqlScriptAction.Runner).runBatch(p0)
}
