package com.intellij.database.console

import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to Runner.runBatch with the receiver fixed; it has the same target as the
 * end-group closure but is a separate class.
 */
internal class RunSqlScriptActionStatementConsumerStatementClosure2(receiver0: Any?) :
  FunctionReferenceImpl(1, receiver0, RunSqlScriptAction.Runner::class.java, "runBatch",
                        "runBatch(Lcom/intellij/database/dataSource/connection/statements/ReusableSmartStatement;)V", 0),
  Function1<ReusableSmartStatement<String>, Unit> {
  override fun invoke(p0: ReusableSmartStatement<String>): Unit = (receiver as RunSqlScriptAction.Runner).runBatch(p0)
}
