/*
 * Wraps a Runner's init method as a one-argument function, so connection setup can be passed as a
 * callback taking a DatabaseConnection.
 */
package com.intellij.database.console

import com.intellij.database.dataSource.DatabaseConnection
import kotlin.jvm.internal.FunctionReferenceImpl

private class RunnerInitReference(runner: RunSqlScriptAction.Runner) : FunctionReferenceImpl(1, runner, RunSqlScriptAction.Runner::class.java, "init", "init(Lcom/intellij/database/dataSource/DatabaseConnection;)V", 0), (DatabaseConnection) -> Unit {
  override fun invoke(connection: DatabaseConnection) {
    (this.receiver as RunSqlScriptAction.Runner).init(connection)
  }
}
