/*
 * Grid action that replaces truncated large-object cells in the selected rows and columns with
 * their complete values. update enables it only when the grid is ready, the current cell holds a
 * truncated LobInfo and the loader returns a non-empty list of WHERE clause columns for the
 * selected column. actionPerformed first asks for confirmation if any selected cell is larger than
 * the size threshold, then has the loader fetch each selected cell. Each loaded value is
 * normalized, wrapped or flagged as a fully reloaded LobInfo, injected into the model and followed
 * by a content-changed event, while the dialog's do-not-ask choice is kept as user data on the
 * grid.
 */
package com.intellij.database.run.actions

import com.intellij.database.DataGridBundle
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.DatabaseObjectNormalizer
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridModelWithInjections
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.remote.jdbc.LobInfo
import com.intellij.database.remote.jdbc.RemoteBlob
import com.intellij.database.remote.jdbc.RemoteClob
import com.intellij.database.run.ResultReference
import com.intellij.database.run.ui.DataAccessType.DATABASE_DATA
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DoNotAskOption
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.util.containers.JBIterable

class LoadFullCellAction : DumbAwareAction(), GridAction {
  /**
   * 20 * 1024 * 1024 = 20,971,520; a LobInfo whose reported length exceeds this makes
   * actionPerformed ask before loading.
   */
  private val TOO_HEAVY_CLOB_THRESHOLD: Long = 20 * 1024 * 1024
  /**
   * Per-grid flag set through putUserData; it is true only when the user ticked the do-not-ask box
   * and pressed OK, and from then on confirmation is skipped for that grid.
   */
  internal val DONT_SHOW_DIALOG: Key<Boolean> = Key.create("SHOW_TOO_HEAVY_CLOB_DIALOG")

  /**
   * The same loader supplies the WHERE clause columns in update and fetches each cell in
   * actionPerformed.
   */
  private val myGridCellLoader =
    GridCellValueLoader(DataGridBundle.message("action.Console.TableResult.LoadFullCellAction.ErrorCellLoading.text"))

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val dataGrid = GridUtil.getDataGrid(e.dataContext)
    val presentation = e.presentation

    // With no grid the action is disabled, and it stays visible only when shown on an action
    // toolbar.
    if (dataGrid == null) {
      presentation.setEnabled(false)
      presentation.isVisible = e.isFromActionToolbar
      return
    }

    val model = dataGrid.getDataModel(DATABASE_DATA)
    val colIndex = dataGrid.selectionModel.selectedColumn
    val col = model.getColumn(colIndex)
    val dbms = DataGridUtil.getDbms(dataGrid)
    // Mongo data sources hide the action entirely, before any cell is inspected.
    if (dbms.isMongo) {
      presentation.setEnabledAndVisible(false)
      return
    }
    val table = DataGridUtil.getDatabaseTable(dataGrid)
    // A null column gives an empty list, which keeps the action disabled.
    val whereClauseColumns = if (col == null) emptyList() else myGridCellLoader.getWhereClauseColumns(col, dbms, table, model.getColumns())

    val cellObject = model.getValueAt(dataGrid.selectionModel.selectedRow, colIndex)

    val isCellWithLob = cellObject is LobInfo
    // A cell that is not a LobInfo counts as not truncated, so it can neither enable nor show the
    // action.
    val isCellTruncated = (cellObject as? LobInfo)?.isTruncated ?: false
    val enabled = dataGrid.isReady && whereClauseColumns.isNotEmpty() && isCellTruncated
    val isFromEditorToolbar = e.isFromActionToolbar && !(e.place == "TableFloatingToolbar")
    // A LOB cell stays visible, possibly greyed out, on any toolbar other than the floating one or
    // in search results; in the floating toolbar it appears only when enabled.
    val visible = isCellWithLob && (isFromEditorToolbar || e.isFromSearchPopup || enabled)

    presentation.setEnabled(enabled)
    presentation.setVisible(visible)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataGrid = GridUtil.getDataGrid(e.getDataContext()) ?: return
    val project = e.getProject() ?: return
    val selectedColumns = dataGrid.selectionModel.getSelectedColumns().asIterable()
    val selectedRows = dataGrid.selectionModel.getSelectedRows().asIterable()
    // The dialog appears only when some selected cell exceeds the threshold, and cancelling it
    // aborts the load for every cell.
    if (hasTooHeavyColumn(dataGrid, selectedColumns, selectedRows) && !confirmed(dataGrid, project)) return

    // Each selected column and row pair gets its own load request, and the callback writes the
    // loaded row's value back into that same cell.
    selectedColumns.forEach { selectedColumnIdx: ModelIndex<GridColumn> ->
      selectedRows.forEach { selectedRowIdx: ModelIndex<GridRow> ->
        myGridCellLoader.loadCellValue(dataGrid, project, selectedRowIdx, selectedColumnIdx) { row, _ ->
          populateLoadedData(row, selectedRowIdx, selectedColumnIdx, dataGrid)
        }
      }
    }
  }

  private fun hasTooHeavyColumn(dataGrid: DataGrid,
                                columns: JBIterable<ModelIndex<GridColumn>>,
                                rows: JBIterable<ModelIndex<GridRow>>): Boolean {
    for (column in columns) {
      for (row in rows) {
        // Indices with no row in the model are skipped.
        val row = dataGrid.getDataModel(DATABASE_DATA).getRow(row) ?: continue
        val cellObject = row.getValue(column.value)
        // Returns at the first cell above the threshold; for example one 25 MB LOB anywhere in the
        // selection is enough.
        if (cellObject is LobInfo && cellObject.length > TOO_HEAVY_CLOB_THRESHOLD) return true
      }
    }

    return false
  }

  private fun confirmed(dataGrid: DataGrid, project: Project): Boolean {
    // An absent flag counts as false, so the dialog is shown.
    val doNotShowDialog = dataGrid.getUserData(DONT_SHOW_DIALOG) ?: false
    if (doNotShowDialog) return true
    val title = DataGridBundle.message("action.Console.TableResult.LoadFullCellAction.Confirmation.title")
    val text = DataGridBundle.message("action.Console.TableResult.LoadFullCellAction.Confirmation.text")

    val ask = MessageDialogBuilder.okCancel(title, text)
      .doNotAsk(object : DoNotAskOption.Adapter() {
        override fun rememberChoice(isSelected: Boolean, exitCode: Int) {
          // Remembers the choice only for OK; a ticked box followed by Cancel stores false, so the
          // dialog returns next time.
          dataGrid.putUserData(DONT_SHOW_DIALOG, isSelected && exitCode == Messages.OK)
        }
      })
      .icon(Messages.getWarningIcon())
      .ask(project)

    // True when the user pressed OK.
    return ask
  }

  private fun populateLoadedData(
    row: GridRow,
    rowIndex: ModelIndex<GridRow>,
    colIndex: ModelIndex<GridColumn>,
    dataGrid: DataGrid,
  ) {
    val normalizer = DatabaseObjectNormalizer(DataGridUtil.getDbms(dataGrid))
    // Nothing changes if the column is missing or the normalized value is null.
    val column = dataGrid.getDataModel(DATABASE_DATA).getColumn(colIndex) ?: return
    val o = normalizer.objectToObject(row.getValue(colIndex.value), column) ?: return
    val loadedObject = getLoadedObject(o, normalizer, column)
    val model = dataGrid.getDataModel(DATABASE_DATA)
    // Only models that accept injected values receive the loaded data; other models are left
    // unchanged.
    if (model !is GridModelWithInjections) return
    model.injectValue(rowIndex, colIndex, loadedObject)
    // Tells the grid its content changed so the injected value is shown.
    dataGrid.fireContentChanged(null)
  }

  private fun getLoadedObject(
    normalizedObject: Any,
    normalizer: DatabaseObjectNormalizer,
    column: GridColumn,
  ): Any {
    // Strings and byte arrays become new ClobInfo or BlobInfo objects sized by their length, e.g.
    // a 3-character string gives a ClobInfo of length 3; existing LobInfo objects are flagged in
    // place; a remote blob or clob is read in full, normalized and passed through these branches
    // again; anything else is returned unchanged.
    return when (normalizedObject) {
      is String -> LobInfo.ClobInfo(normalizedObject.length.toLong(), normalizedObject).apply { setFullyReloaded(true) }
      is LobInfo.ClobInfo -> normalizedObject.apply { setFullyReloaded(true) }
      is LobInfo -> normalizedObject.apply { setFullyReloaded(true) }
      is ByteArray -> LobInfo.BlobInfo(normalizedObject.size.toLong(), normalizedObject).apply { setFullyReloaded(true) }
      is ResultReference -> {
        when (val ref = normalizedObject.reference) {
          is RemoteBlob -> {
            // Reads from position 1, since remote LOB positions start at 1 as in JDBC; the length
            // is narrowed to Int.
            val bytes = ref.getBytes(1, ref.length().toInt())
            getLoadedObject(normalizer.objectToObject(bytes, column)!!, normalizer, column)
          }

          is RemoteClob -> {
            val text = ref.getSubString(1, ref.length().toInt())
            getLoadedObject(normalizer.objectToObject(text, column)!!, normalizer, column)
          }

          else -> normalizedObject
        }
      }

      else -> normalizedObject
    }
  }
}
