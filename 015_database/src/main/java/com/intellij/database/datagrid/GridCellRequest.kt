package com.intellij.database.datagrid

/** A cell of a grid an editor or action works on: the grid and the cell's row and column (model indices). */
class GridCellRequest(val grid: DataGrid, val row: ModelIndex<GridRow>, val column: ModelIndex<GridColumn>)

fun DataGrid.request(row: ModelIndex<GridRow>, column: ModelIndex<GridColumn>): GridCellRequest = GridCellRequest(this, row, column)
