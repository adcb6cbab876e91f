/*
 * Runs a block of SQL as a database modification. The handler keeps its SQL in a private executor,
 * and the base modifier runs that executor through getExecutor. When the executor runs, it opens a
 * progress frame and takes a connection from the session facade, with cancelling tied to the
 * indicator. It then splits the statement into queries using the data source's SQL language and
 * runs them in order on one reused statement. The run succeeds only when every query counts as
 * done: the first failure stops the batch and goes to the error handler. After each query that
 * succeeds, an optional checker fetches extra server errors and logs them as audit warnings.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.dataSource.connection.statements.SmartStatements
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode
import com.intellij.database.dataSource.withCancelling
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.SearchPath
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import kotlinx.coroutines.withContext

open class DatabaseRefactoringHandler(
  project: Project,
  dataSource: LocalDataSource,
  searchPath: SearchPath?,
) : AbstractDatabaseModifier(
  project,
  dataSource,
  searchPath,
  DGDepartment.REFACTORING,
  DatabaseBundle.message("progress.title.updating.database"),
) {

  /**
   * The executor is the only holder of the SQL text, and both setStatement and the statement
   * property delegate to it.
   */
  private val myRefactoringExecutor = RefactoringExecutor(project, dataSource)

  /**
   * Returns the handler itself so the call can be chained before the modification is started.
   */
  fun setStatement(statement: String): DatabaseRefactoringHandler {
    myRefactoringExecutor.statement = statement
    return this
  }

  val statement: String
    get() = myRefactoringExecutor.statement

  /**
   * The base modifier runs whatever executor is returned here, which is the one holding the
   * statement.
   */
  override fun getExecutor(): QueryExecutor = myRefactoringExecutor

  private class RefactoringExecutor(
    private val myProject: Project,
    private val myDataSource: LocalDataSource,
  ) : QueryExecutor {
    var statement: String = ""

    override suspend fun execute(indicator: ProgressIndicator, facade: DatabaseSessionManager.Facade, errorHandler: ErrorHandler): Boolean {
      return withContext(AsyncTask.frame(DatabaseBundle.message("progress.title.execute")).element) {
        facade.run { connection ->
          withCancelling(connection, indicator) {
            indicator.text = DatabaseBundle.message("progress.text.updating.database")
            execute(indicator, connection, facade.path, errorHandler)
          }
        }
      }
    }

    /**
     * Works on a connection it is given. The result is true only when the number of completed
     * queries equals the number parsed; for example, five queries with a failure on the third give
     * 2 against 5, so the result is false.
     */
    fun execute(indicator: ProgressIndicator, connection: DatabaseConnection, path: SearchPath?, errorHandler: ErrorHandler): Boolean {
      val queries = DbSqlUtilCore.getQueries(statement, myProject, DbSqlUtilCore.getLanguage(myDataSource))
      return queries.size == executeQueries(myProject, connection, path, queries, indicator, errorHandler)
    }
  }

  companion object {
    /**
     * Returns how many queries finished. Blank queries count as finished without being sent.
     */
    private fun executeQueries(project: Project, connection: DatabaseConnection, path: SearchPath?, queries: List<String>,
                               indicator: ProgressIndicator, errorHandler: ErrorHandler): Int {
      val totalCount = queries.size
      var count = 0
      indicator.isIndeterminate = false
      indicator.fraction = 0.0
      val errorChecker = createErrorChecker(project, connection, path)
      SmartStatements.poweredBy(connection).simple().reuse().use { statement ->
        for (query in queries) {
          // Blank entries still count, so a full run returns exactly queries.size.
          if (query.isBlank()) {
            count += 1
            continue
          }
          indicator.checkCanceled()
          try {
            statement.barren().execute(query, StandardExecutionMode.UPDATE)
            // With four queries, the second one that succeeds sets the fraction to 2 / 4.0 = 0.5.
            indicator.fraction = ++count / totalCount.toDouble()
            // The checker runs only after a query succeeds; it may do nothing.
            errorChecker(query)
          }
          catch (e: Exception) {
            // The first failing query stops the batch, and later queries are never run. The count
            // returned covers only the ones that completed; the failure goes to the error handler.
            errorHandler.addError(null, e)
            return count
          }
        }
      }
      // Only a complete run resets the indicator to indeterminate; the early return leaves it as
      // it is.
      indicator.isIndeterminate = true
      return count
    }

    private fun createErrorChecker(project: Project, connection: DatabaseConnection, path: SearchPath?): (String) -> Unit {
      // The checker does nothing unless the console provides a RawErrorsObtainer. Otherwise each
      // query's extra errors are sent as warnings to the connection's audit service.
      val errorsObtainer = JdbcConsole.createAdvancedErrorsObtainer(project, connection.connectionPoint.dataSource) as? JdbcConsole.RawErrorsObtainer
                           ?: return {}
      val service = connection.auditService
      return { q ->
        errorsObtainer.obtainErrors(q, connection, path) { th -> service.warning(th) }
      }
    }
  }
}
