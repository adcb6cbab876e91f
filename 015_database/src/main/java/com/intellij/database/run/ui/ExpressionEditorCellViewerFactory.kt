/*
 * Provides an expression-capable cell editor for any valid cell whose DBMS supports expression
 * values, at MIN_2 suitability, and builds it with the grid's project and editable flag.
 */
package com.intellij.database.run.ui

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow

class ExpressionEditorCellViewerFactory : CellViewerFactory {
  override fun createViewer(grid: DataGrid): CellViewer {
    val project = grid.project
    return ExpressionEditorCellViewer(project, grid, grid.isEditable)
  }

  override fun getSuitability(request: GridCellRequest<GridRow, GridColumn>): Suitability {
    if (!request.isValid) {
      return Suitability.NONE
    }
    if (!isExpressionValuesSupported(request.grid)) {
      return Suitability.NONE
    }
    return Suitability.MIN_2
  }
}
