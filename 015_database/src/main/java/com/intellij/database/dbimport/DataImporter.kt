/*
 * Imports data from a configured source into a table in the namespace carried by the import info,
 * and tracks which existing tables are busy while that happens. importData reads the import
 * source, builds an ImportDatabaseModifier around the local data source and the namespace's search
 * path, and runs its statements. lockTable and unlockTable bracket the run, adding and removing
 * the target in a process-wide concurrent set. Any code can then ask isBusy with a table or a
 * table child.
 */
package com.intellij.database.dbimport

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.database.DatabaseBundle
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasTable
import com.intellij.database.model.DasTableChild
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbNamespace
import com.intellij.database.psi.DbTable
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.project.Project
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

class DataImporter(
    project: Project,
    sourceType: ReaderTask.SourceFactory,
    info: ImportInfo,
) {
  private val myProject: Project = project
  /**
   * Throws during construction if the import context has no namespace.
   */
  private val myNamespace: DbNamespace = info.context.namespace!!
  /**
   * Looked up once, at construction; null means the target path did not resolve to a table, and
   * such a table is never marked busy.
   */
  private val myExistingTable: DbTable? = DbSqlUtilCore.findElement(myNamespace.dataSource, info.tablePath) as DbTable?
  private val mySourceType: ReaderTask.SourceFactory
  private val myInfo: ImportInfo?

  init {
    mySourceType = sourceType
    myInfo = info
  }

  val importInfo: ImportInfo
    get() = myInfo!!

  /**
   * Returns null only when no import info is held; otherwise returns the modifier's result.
   */
  suspend fun importData(): Boolean? {
    if (myInfo == null) {
      return null
    }
    else {
      val s = DatabaseBundle.message("progress.title.importing.data")
      return withContext(AsyncTask.frame(s).element) {
        val dataSource = this@DataImporter.myNamespace.dataSource
        val dbms = dataSource.dbms
        // Locking happens before the try, and unlocking happens in the finally block, so the busy
        // mark is cleared even when creating the source or running the statements throws.
        this@DataImporter.lockTable()

        val result: Boolean?
        try {
          val namespace = DbImplUtilCore.getSearchPathObjectForSwitch(this@DataImporter.myNamespace as DbElement)
          val source = this@DataImporter.mySourceType.createSource(this@DataImporter.myInfo)
          val project = this@DataImporter.myProject
          val localDataSource = DbImplUtilCore.getLocalDataSource(dataSource)
          val modifier = ImportDatabaseModifier(
            project,
            localDataSource,
            this@DataImporter.myInfo,
            dbms,
            source,
            ObjectPaths.searchPathOf(namespace as DasObject?)
          )
          val targetTablePath = this@DataImporter.myInfo.tablePath
          // Only a target path that did not resolve to a table at construction is passed to
          // include.
          if (this@DataImporter.myExistingTable == null) {
            modifier.include(targetTablePath)
          }

          modifier.setElementToFocus(targetTablePath)
          result = modifier.runStatements(false)
        }
        finally {
          this@DataImporter.unlockTable()
        }

        return@withContext result
      }
    }
  }

  private fun lockTable() {
    // With shouldLockTable true and an existing table, the table stays in the busy set until
    // unlockTable runs.
    if (myInfo!!.shouldLockTable()) {
      if (myExistingTable != null) {
        ourBusyTables.add(myExistingTable)
      }
    }
  }

  private fun unlockTable() {
    if (myInfo!!.shouldLockTable()) {
      if (myExistingTable != null) {
        ourBusyTables.remove(myExistingTable)
      }
    }
  }

  companion object {
    /**
     * Shared by every importer in the process and concurrent, so isBusy can be queried while
     * imports run on other threads.
     */
    private val ourBusyTables: MutableSet<DasTable> = ConcurrentCollectionFactory.createConcurrentSet<DasTable>()

    @JvmStatic
    fun isBusy(element: Any?): Boolean {
      val table = getElement(element)
      return table != null && ourBusyTables.contains(table)
    }

    /**
     * A column or other DasTableChild maps to its owning table, so asking about any child of a
     * table being imported also reports busy; any other object yields null.
     */
    private fun getElement(element: Any?): DasTable? {
      return when (element) {
        is DasTableChild -> element.getTable()
        is DasTable -> element
        else -> null
      }
    }
  }
}
