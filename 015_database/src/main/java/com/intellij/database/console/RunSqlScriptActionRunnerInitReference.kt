/*
 * Function object that casts its receiver to RunSqlScriptAction.Runner and calls init with the
 * connection.
 */
package com.intellij.database.console

import com.intellij.database.dataSource.DatabaseConnection

internal class RunSqlScriptActionRunnerInitReference(private val receiver: Any?) :
  Function1<DatabaseConnection, Unit> {
  override fun invoke(p0: DatabaseConnection): Unit = (receiver as RunSqlScriptAction.Runner).init(p0)
}
