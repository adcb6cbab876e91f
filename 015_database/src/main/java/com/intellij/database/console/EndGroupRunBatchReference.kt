/*
 * Wraps a Runner's runBatch method as a one-argument function on a ReusableSmartStatement, so a
 * runner can be passed as a batch callback.
 */
package com.intellij.database.console

import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement
import kotlin.jvm.internal.FunctionReferenceImpl

private class EndGroupRunBatchReference(runner: RunSqlScriptAction.Runner) : FunctionReferenceImpl(1, runner, RunSqlScriptAction.Runner::class.java, "runBatch", "runBatch(Lcom/intellij/database/dataSource/connection/statements/ReusableSmartStatement;)V", 0), (ReusableSmartStatement<String>) -> Unit {
  /**
   * Casts the stored receiver back to Runner and passes the statement on unchanged.
   */
  override fun invoke(statement: ReusableSmartStatement<String>) {
    (this.receiver as RunSqlScriptAction.Runner).runBatch(statement)
  }
}
