/*
 * Offers the array grid viewer for a cell only when the new arrays editor registry flag is on, the
 * grid settings do not ask for arrays as text, the DBMS is not Mongo, and the request is valid and
 * targets an array cell; in that case it reports MAX suitability.
 */
package com.intellij.database.run.ui

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtilCore
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.datagrid.isArrayCell
import com.intellij.openapi.util.registry.Registry

class ArrayGridCellViewerFactory : CellViewerFactory {

  override fun createViewer(grid: DataGrid): CellViewer {
    return ArrayGridViewer(grid)
  }

  override fun getSuitability(request: GridCellRequest<GridRow, GridColumn>): Suitability {
    if (!Registry.`is`("database.new.arrays.editor", false)) {
      return Suitability.NONE
    }
    // A null settings object counts as not editing arrays as text, so the check falls through.
    val settings = GridUtil.getSettings(request.grid as DataGrid)
    if (settings != null && settings.isEditArrayAsText) {
      return Suitability.NONE
    }
    if (DataGridUtilCore.getDbms(request.grid).isMongo) {
      return Suitability.NONE
    }
    if (!request.isValid) {
      return Suitability.NONE
    }
    if (!request.isArrayCell) {
      return Suitability.NONE
    }
    return Suitability.MAX
  }
}
