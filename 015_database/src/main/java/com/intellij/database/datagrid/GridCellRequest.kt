package com.intellij.database.datagrid

import com.intellij.database.run.ui.DataAccessType

fun DataGrid.request(row: ModelIndex<GridRow>, column: ModelIndex<GridColumn>): GridCellRequest<GridRow, GridColumn> =
  GridCellRequest(this, row, column)

/** The grid's lead selected cell. */
fun DataGrid.selectedCellRequest(): GridCellRequest<GridRow, GridColumn> =
  request(selectionModel.leadSelectionRow, selectionModel.leadSelectionColumn)

/** The cell's value as loaded from the database (without the grid's pending edits). */
fun GridCellRequest<GridRow, GridColumn>.getDatabaseValue(): Any? =
  grid.getDataModel(DataAccessType.DATABASE_DATA).getValueAt(rowIdx, columnIdx)

/** The same cell with another value (what an editor factory is chosen and parses for). */
fun overrideValue(request: GridCellRequest<GridRow, GridColumn>, value: Any?): GridCellRequest<GridRow, GridColumn> =
  object : GridCellRequest<GridRow, GridColumn>(request.grid, request.rowIdx, request.columnIdx) {
    override fun getValue(): Any? = value
  }

/** The cell holds an array (its column is of an array type, or its value is one). */
val GridCellRequest<GridRow, GridColumn>.isArrayCell: Boolean
  get() = column?.type == java.sql.Types.ARRAY || value is Array<*>
