package com.intellij.database.datagrid

fun DataGrid.request(row: ModelIndex<GridRow>, column: ModelIndex<GridColumn>): GridCellRequest<GridRow, GridColumn> =
  GridCellRequest(this, row, column)
