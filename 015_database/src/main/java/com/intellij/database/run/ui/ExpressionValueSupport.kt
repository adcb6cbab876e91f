/*
 * Asks the DML generator for the grid's DBMS whether expression values are supported; the
 * expression viewer, its factory and mode switching all check this.
 */
package com.intellij.database.run.ui

import com.intellij.database.Dbms
import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.DataGridUtilCore
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.script.generator.dml.dmlGenerator

fun isExpressionValuesSupported(grid: CoreGrid<GridRow, GridColumn>): Boolean {
  val dbms: Dbms = DataGridUtilCore.getDbms(grid)
  return dmlGenerator(dbms).supportsExpressionValues()
}
