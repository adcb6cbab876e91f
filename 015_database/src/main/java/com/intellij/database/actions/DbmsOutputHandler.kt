/*
 * Runs a database's server-output commands over a connection, with subclasses supplying the
 * enable, disable and get-line statement texts. Enable and disable run as quiet system statements,
 * and enable first puts the buffer size in place of BUF. processOutput builds one reusable call
 * and runs it until the returned status is no longer 0, handing each line to the consumer.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.connection.statements.Configuration
import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement
import com.intellij.database.dataSource.connection.statements.SmartStatementSource
import com.intellij.database.dataSource.connection.statements.SmartStatements
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode
import com.intellij.database.dataSource.connection.statements.StatementParameters
import java.sql.Types

abstract class DbmsOutputHandler {
  /**
   * Statement texts default to empty and are meant to be overridden by each subclass.
   */
  protected open val cmdEnable = ""
  protected open val cmdDisable = ""
  protected open val cmdGetLine = ""

  protected fun execute(connection: DatabaseConnection, statement: String) {
    SmartStatements.poweredBy(connection).simple(Configuration.sourced(SmartStatementSource.SYSTEM)).barren().quiet().execute(statement)
  }

  /**
   * Every BUF occurrence gets the size, so with the default a text ending "(BUF)" runs as
   * "(1048576)".
   */
  open fun enable(connection: DatabaseConnection, buf: Int = 1024 * 1024) {
    execute(connection, cmdEnable.replace("BUF", buf.toString()))
  }

  open fun disable(connection: DatabaseConnection) {
    execute(connection, cmdDisable)
  }

  open fun processOutput(connection: DatabaseConnection, consumer: (String) -> Unit) {
    // Parameter 1 receives the output line as VARCHAR and parameter 2 the status as INTEGER; the
    // call is prepared once and reused on every pass.
    val data = StatementParameters().parameter(1, Types.VARCHAR).parameter(2, Types.INTEGER).asCallBasis(cmdGetLine)
    SmartStatements.poweredBy(connection).call(Configuration.sourced(SmartStatementSource.SYSTEM)).reuse(data).use { call: ReusableSmartStatement<StatementParameters> ->
      // keep reading lines while the status parameter reports success (0)
      while (true) {
        val i = call.noisy().execute(StatementParameters.empty, StandardExecutionMode.GENERIC).use { producer ->
          (producer.getParameterValue(1) as? String)?.let(consumer)
          producer.getParameterValue(2) as Int
        }
        // Any non-zero status, such as one reported after the last line, ends the loop.
        if (i != 0) break
      }
    }
  }
}
