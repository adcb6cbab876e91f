/*
 * Adapts a data import to AbstractDatabaseModifier so that it runs through the modifier's session
 * handling under the data-import department. The constructor builds an ImportQueryExecutor, which
 * chooses an ImportManager by dbms and server version and creates the import head from the info
 * and source. When the modifier runs it, execute runs inside the session facade, wraps the
 * connection in a DatabaseImportTarget, and hands it to the head.
 */
package com.intellij.database.dbimport

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbElement
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.SearchPath
import com.intellij.database.view.AbstractDatabaseModifier
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal class ImportDatabaseModifier : AbstractDatabaseModifier {
  private val myExecutor: QueryExecutor

  constructor(
    project: Project,
    dataSource: LocalDataSource,
    info: ImportInfo,
    dbms: Dbms,
    reader: ReaderTask.Source,
    searchPath: SearchPath?,
  ) : super(project, dataSource, searchPath, DGDepartment.DATA_IMPORT, DatabaseBundle.message("progress.title.importing.data")) {
    myExecutor = ImportQueryExecutor(project, info, dbms, dataSource, reader)
  }

  /**
   * An import selects nothing in the database view, and checkOutdated always reports the elements
   * as current.
   */
  override fun getElementToSelectInDatabaseView(): DbElement? = null

  override suspend fun checkOutdated(toCheck: Iterable<BasicElement>): Boolean = false

  override fun getExecutor(): QueryExecutor = myExecutor

  internal class ImportQueryExecutor(
    project: Project,
    info: ImportInfo,
    dbms: Dbms,
    system: DasDataSource,
    source: ReaderTask.Source,
  ) : QueryExecutor {
    /**
     * Chosen from the dbms together with the data source version, so the statements generated can
     * differ between server versions.
     */
    internal val myManager = ImportManager.of(dbms, system.version)
    private val myHead = ImportUtil.createImportHead(project, info, source)

    override suspend fun execute(indicator: ProgressIndicator, facade: DatabaseSessionManager.Facade, errorHandler: ErrorHandler): Boolean {
      // Read from the facade's connection point before switching context, then passed into each
      // DatabaseImportTarget.
      val connectionMode = facade.connectionPoint.dataSource.connectionMode
      return withContext(AsyncTask.frame(DatabaseBundle.message("progress.title.import")).element) {
        facade.run {
          indicator.setText(DatabaseBundle.message("progress.text.updating.database"))
          execute(indicator, DatabaseImportTarget(it, myManager, connectionMode), errorHandler)
        }
      }
    }

    /**
     * Lets a caller run the head against any ImportTarget without a session facade; the head's
     * start result is returned unchanged.
     */
    @Throws(Exception::class)
    fun execute(indicator: ProgressIndicator, target: ImportTarget, errorHandler: ErrorHandler): Boolean {
      return myHead.start(indicator, target, errorHandler)
    }
  }
}
