package com.intellij.database.script.generator.dml

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.RowSortOrder

/** The ordering of a grid's columns as an ORDER BY of their names; null when no column of the model is in it. */
fun orderBy(ordering: List<RowSortOrder<ModelIndex<GridColumn>>>, model: GridModel<GridRow, GridColumn>): ColumnsOrderBy? {
  val columns = ordering.mapNotNull { order -> model.getColumn(order.column)?.let { Pair(it.name, order.type) } }
  return if (columns.isEmpty()) null else ColumnsOrderBy(columns)
}
