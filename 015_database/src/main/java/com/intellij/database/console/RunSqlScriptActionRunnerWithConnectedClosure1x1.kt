package com.intellij.database.console

import com.intellij.database.dataSource.DatabaseConnection
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to Runner.init with the receiver fixed, taking the connection as its single
 * argument.
 */
internal class RunSqlScriptActionRunnerWithConnectedClosure1x1(receiver0: Any?) :
  FunctionReferenceImpl(1, receiver0, RunSqlScriptAction.Runner::class.java, "init",
                        "init(Lcom/intellij/database/dataSource/DatabaseConnection;)V", 0),
  Function1<DatabaseConnection, Unit> {
  override fun invoke(p0: DatabaseConnection): Unit = (receiver as RunSqlScriptAction.Runner).init(p0)
}
