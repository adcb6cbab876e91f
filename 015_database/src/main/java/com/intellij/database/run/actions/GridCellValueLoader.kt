/*
 * Fetches the current database value of one grid cell and passes the fetched row and column to a
 * callback. loadCellValue checks the cell, then picks a path. If no identifying columns remain and
 * the model holds one row, it re-runs the grid's query at that row's position. Otherwise it builds
 * a filter from the row's identifying column values and sends a counting request, allowing up to
 * two rows, to the hookup's data producer. Only if that request collects exactly one row does it
 * send a second request, limited to one row, that calls the callback. Failures become error
 * notifications prefixed with errorText.
 */
package com.intellij.database.run.actions

import com.intellij.database.DataGridBundle
import com.intellij.database.Dbms
import com.intellij.database.datagrid.DataBusGridDataHookUp
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.DataGridUtilCore
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.DatabaseGridDataHookUp
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.GridUtilCore
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.datagrid.mutating.RowQueryData
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbDataSource
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbUIUtil
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.ArrayUtilRt

/**
 * errorText is the prefix of every error notification raised by this loader and its requests.
 */
internal class GridCellValueLoader(val errorText: String) {
  @NlsSafe
  private fun getErrorText(size: Int): String {
    val message = if (size == 0) DataGridBundle.message("action.Console.TableResult.SaveLobAsAction.TableChanged.text")
    else DataGridBundle.message("action.Console.TableResult.SaveLobAsAction.AmbiguousQueryResult.text", size)
    return "$errorText: $message"
  }

  /**
   * Returns without calling operation when an index is invalid, the cell value is null, the row or
   * column is missing, there is no unlimited query text, or there is no database system. Otherwise
   * operation runs later, when a request's rows arrive, not before this method returns.
   */
  fun loadCellValue(dataGrid: DataGrid, project: Project, rowIndex: ModelIndex<GridRow>,
                    colIndex: ModelIndex<GridColumn>, operation: (GridRow, GridColumn) -> Unit) {
    if (!rowIndex.isValid(dataGrid) || !colIndex.isValid(dataGrid)) return
    val model = dataGrid.getDataModel(DataAccessType.DATABASE_DATA)
    if (model.getValueAt(rowIndex, colIndex) == null) return
    val row = model.getRow(rowIndex) ?: return
    val column = model.getColumn(colIndex) ?: return
    val gridDataHookup = DataGridUtil.getDatabaseHookUp(dataGrid)
    val queryText = gridDataHookup.getUnlimitedQueryText(true) ?: return

    val dbDataSource = DataGridUtilCore.getDatabaseSystem(dataGrid) ?: return
    val dbms = DataGridUtil.getDbms(dataGrid)
    val table: DasObject? = DataGridUtilCore.getDatabaseTable(dataGrid)
    val columns = model.columns
    // The target column is never part of its own filter, because its value is the one being
    // reloaded.
    val filtered = getWhereClauseColumns(column, dbms, table, columns)
    // No columns to identify the row by: re-read the single row by its position in the original query
    if (filtered.isEmpty() && model.rowCount == 1) {
      // The offset is the row number minus one, with a page size of one; for example, row number 1
      // reads from offset 0.
      val constraints = DataRequest.newConstraints(row.rowNum - 1, 1, 0, gridDataHookup.subQueryIndex, gridDataHookup.resultSetIndex)
      val request = MyGetCellValueWithoutFilterRequest(this, gridDataHookup, constraints, dbDataSource, project, column, operation)
      val producer = gridDataHookup.messageBus.dataProducer
      producer.processRequest(request)
      return
    }
    // Each filter column is paired with its value in the grid row; for example, an id column
    // holding 42 yields the pair (id, 42).
    val data = filtered.map { col -> ColumnQueryData(col, col.getValue(row)) }
    val rowQueryData = RowQueryData(data, ArrayUtilRt.EMPTY_INT_ARRAY, queryText)
    val producer = gridDataHookup.messageBus.dataProducer
    producer.processRequest(
      MyTestRowCountRequest(this, gridDataHookup, rowQueryData, dbDataSource, column, project, table, errorText, myOperation = operation))
  }

  /**
   * The second filter condition does not depend on the element being tested. When table is null
   * and the excluded column is a row id, every column is dropped and the result is empty.
   */
  fun getWhereClauseColumns(columnToExclude: GridColumn, dbms: Dbms, table: DasObject?, columns: List<GridColumn>): List<GridColumn> =
    DbImplUtil.getWhereClauseColumns(table, columns, dbms).filter { it != columnToExclude && (table != null || !GridUtilCore.isRowId(columnToExclude)) }

  /**
   * Re-runs the hookup's own query text under positional constraints instead of a row filter.
   */
  private class MyGetCellValueWithoutFilterRequest(private val gridCellValueLoader: GridCellValueLoader,
                                                   private val hookup: DatabaseGridDataHookUp,
                                                   constraints: DataRequest.Constraints,
                                                   private val dbDataSource: DbDataSource,
                                                   private val project: Project,
                                                   private val myColumn: GridColumn,
                                                   private val myOperation: (GridRow, GridColumn) -> Unit)
    : DataRequest.RawQueryRequest(hookup, hookup.queryText, constraints) {
    /**
     * Set once any batch arrives, so that afterLastRowAdded can report the case where no batch
     * came at all.
     */
    private var hadRows = false

    override fun setColumns(context: GridDataRequest.Context, subQueryIndex: Int, resultSetIndex: Int, columns: Array<out GridColumn>, firstRowNum: Int) {
      // Records the request's transaction marker on the hookup; this uses an unconditional cast,
      // so any other context type throws.
      hookup.setCurrentTx((context as DataRequest.Context).txMarker)
    }

    override fun addRows(context: GridDataRequest.Context, rows: MutableList<out GridRow>) {
      hadRows = true
      // An empty batch reports the table-changed error. A batch of two or more rows is ignored
      // without a notification, so operation runs only for a batch of exactly one row.
      if (rows.isEmpty()) errorNotification(dbDataSource, project, 0)
      if (rows.size != 1) return
      val row = rows.first()
      myOperation(row, myColumn)
    }

    override fun afterLastRowAdded(context: GridDataRequest.Context, total: Int) {
      if (!hadRows) errorNotification(dbDataSource, project, 0)
    }

    fun errorNotification(system: DasDataSource, project: Project, size: Int) {
      val text = gridCellValueLoader.getErrorText(size)
      DbUIUtil.createNotification(system, text, NotificationType.ERROR, "SaveLobAsAction.error").notify(project)
    }
  }

  /**
   * Base for filtered requests: a condition query over rowQueryData, starting at offset 0 with the
   * given row limit, on the hookup's current subquery and result set.
   */
  private abstract class MyAbstractGridDataRequest(val myGridCellValueLoader: GridCellValueLoader,
                                                   val myHookUp: DataBusGridDataHookUp, rowQueryData: RowQueryData,
                                                   val mySystem: DasDataSource,
                                                   val myProject: Project,
                                                   table: DasObject?,
                                                   limit: Int) : DataRequest.ConditionQueryRequest(myHookUp, rowQueryData,
                                                                                                   DataRequest.ConditionQueryRequest.newConstraints(0, limit, 0, myHookUp.subQueryIndex,
                                                                                                                                                    myHookUp.resultSetIndex), table) {

    override fun setColumns(context: GridDataRequest.Context, subQueryIndex: Int, resultSetIndex: Int,
                            columns: Array<out GridColumn>, firstRowNum: Int) {
      // Unlike the unfiltered request, a context of another type is skipped here rather than cast,
      // and no transaction is recorded.
      val c = context as? DataRequest.Context ?: return
      myHookUp.setCurrentTx(c.txMarker)
    }

    /**
     * A batch of 0 rows reports the table-changed error, and any count other than 1 reports the
     * ambiguous-result error with that count.
     */
    fun checkRowCount(rows: MutableList<out GridRow?>) {
      if (rows.size != 1) errorNotification(mySystem, myProject, rows.size)
    }

    fun errorNotification(system: DasDataSource, project: Project, size: Int) {
      val text = myGridCellValueLoader.getErrorText(size)
      DbUIUtil.createNotification(system, text, NotificationType.ERROR, "SaveLobAsAction.error").notify(project)
    }
  }

  /**
   * Final fetch, limited to one row, that hands the single matching row to the callback.
   */
  private class MyCellValueRequest(gridCellValueLoader: GridCellValueLoader, myHookup: DataBusGridDataHookUp, system: DasDataSource,
                                   rowQueryData: RowQueryData,
                                   val myColumn: GridColumn,
                                   project: Project,
                                   table: DasObject?,
                                   val myOperation: (GridRow, GridColumn) -> Unit) : MyAbstractGridDataRequest(gridCellValueLoader,
                                                                                                              myHookup,
                                                                                                              rowQueryData,
                                                                                                              system, project,
                                                                                                              table, 1) {
    override fun addRows(context: GridDataRequest.Context, rows: MutableList<out GridRow?>) {
      checkRowCount(rows)
      // After a wrong count has been reported, the callback is skipped.
      if (rows.size != 1) return
      val row = rows.first() ?: return
      myOperation(row, myColumn)
    }
  }

  // Fetches up to two rows to check that the filter matches exactly one row
  private class MyTestRowCountRequest(gridCellValueLoader: GridCellValueLoader, dataGridHookup: DataBusGridDataHookUp,
                                      rowQueryData: RowQueryData,
                                      val system: DasDataSource,
                                      val myColumn: GridColumn,
                                      val project: Project,
                                      table: DasObject?,
                                      val errorText: @NlsSafe String,
                                      val myRows: MutableList<GridRow> = mutableListOf(),
                                      val myOperation: (GridRow, GridColumn) -> Unit
  ) : MyAbstractGridDataRequest(
    gridCellValueLoader,
    dataGridHookup,
    rowQueryData,
    system,
    project,
    table,
    2) {
    /**
     * Rows accumulate across batches and null entries are dropped, so the check after the last
     * batch sees the total.
     */
    override fun addRows(context: GridDataRequest.Context, rows: MutableList<out GridRow?>) {
      myRows.addAll(rows.filterNotNull())
    }

    override fun afterLastRowAdded(context: GridDataRequest.Context, total: Int) {
      // With the limit of 2, the collected count is 0, 1 or 2. Here even 0 uses the
      // ambiguous-result message with the count, not the table-changed text from getErrorText.
      if (myRows.size != 1) {
        val text = errorText + ": " + DataGridBundle.message("action.Console.TableResult.SaveLobAsAction.AmbiguousQueryResult.text",
                                                             myRows.size)
        DbUIUtil.createNotification(system, text, NotificationType.ERROR, "SaveLobAsAction.error").notify(project)
        return
      }
      // The second request reuses the same row filter and table, so it matches the one row just
      // confirmed.
      val request = MyCellValueRequest(myGridCellValueLoader, myHookUp, mySystem, rowQueryData, myColumn, myProject, table,
                                       myOperation)
      val producer = myHookUp.messageBus.dataProducer
      producer.processRequest(request)
    }
  }
}
