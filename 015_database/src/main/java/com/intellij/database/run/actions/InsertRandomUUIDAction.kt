/*
 * Column-header action that fills every selected row of one chosen column with a newly generated
 * random UUID. Both update and actionPerformed depend on findSuitableFactory. That method asks the
 * editor factory provider about one cell and accepts the result only if it is a UuidEditorFactory.
 * actionPerformed cancels any edit in progress. It then parses a UUID string for each row with
 * that factory's parser and writes it with setCells, one row at a time.
 */
package com.intellij.database.run.actions

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.ModelIndexSet
import com.intellij.database.datagrid.request
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactory
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactoryProvider
import com.intellij.database.run.ui.grid.editors.UuidEditorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.UUID

class InsertRandomUUIDAction : ColumnHeaderActionBase(true) {

  private fun findSuitableFactory(grid: DataGrid, columnIdxs: ModelIndexSet<GridColumn>): GridCellEditorFactory? {
    if (columnIdxs.size != 1) return null

    val columnIdx = columnIdxs.first()

    // Only the first selected row is checked, and the other selected rows are written with the
    // same factory's parser.
    val selected = grid.selectionModel.selectedRows
    if (selected.size < 1) return null

    val row = selected.first()
    val request = grid.request(row, columnIdx)

    val factory = GridCellEditorFactoryProvider.provideEditorFactory(request)
    return factory as? UuidEditorFactory
  }

  override fun update(e: AnActionEvent, grid: DataGrid, columnIdxs: ModelIndexSet<GridColumn>) {
    val factory = findSuitableFactory(grid, columnIdxs)
    e.presentation.isEnabledAndVisible = columnIdxs.size == 1 && factory != null
  }

  override fun actionPerformed(e: AnActionEvent?, grid: DataGrid, columnIdxs: ModelIndexSet<GridColumn>) {
    val factory = findSuitableFactory(grid, columnIdxs) ?: return

    if (columnIdxs.size != 1) return

    val columnIdx = columnIdxs.first()

    val rows = GridUtil.getSelectedGridRows(grid)
    val model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS)

    grid.cancelEditing()

    rows.forEach { row ->
      val rowIdx = ModelIndex.forRow(grid, GridRow.toRealIdx(row))
      val request = grid.request(rowIdx, columnIdx)

      val valueParser = factory.getValueParser(request)
      // Each row gets its own UUID. Its standard 36-character text is parsed into whatever value
      // type this column's parser produces.
      val text = UUID.randomUUID().toString()
      val value = valueParser.parse(text, null)

      grid.setCells(ModelIndexSet.forRows(model, rowIdx), ModelIndexSet.forColumns(model, columnIdx), value)
    }
  }
}
