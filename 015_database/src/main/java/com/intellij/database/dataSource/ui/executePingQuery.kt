/*
 * Runs a ping query on a statement as a blocking call that coroutine cancellation can interrupt.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.dataSource.connection.statements.SmartStatement
import kotlinx.coroutines.runInterruptible

private suspend fun executePingQuery(stmt: SmartStatement.Barren<String>, query: String): Unit = runInterruptible {
  stmt.execute(query)
}
