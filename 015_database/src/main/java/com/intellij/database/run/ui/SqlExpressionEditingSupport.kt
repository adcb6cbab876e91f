/*
 * Extension helpers for editing grid cells as raw SQL expressions. They inspect the table's active
 * cell editor to tell whether a cell is being edited inline and whether that editor is in
 * expression mode. They also derive the text that seeds an expression editor from a cell's value,
 * and parse typed text back into a plain value using the editor factory chosen for the cell's
 * database value. The multi-cell helpers check whether the selected columns can be edited together
 * and whether every selected cell holds the same expression.
 */
package com.intellij.database.run.ui

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.getDatabaseValue
import com.intellij.database.datagrid.overrideValue
import com.intellij.database.extractors.DatabaseObjectFormatterConfig
import com.intellij.database.extractors.ObjectFormatterMode
import com.intellij.database.run.RawSqlExpression
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactory
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactoryProvider
import com.intellij.database.run.ui.grid.editors.RawSqlExpressionCellEditorFactory
import com.intellij.openapi.editor.Document
import javax.swing.JTable

/**
 * Returns null unless the result view is a JTable whose GridTableCellEditor is editing exactly
 * this cell. Expression mode means that editor was built by RawSqlExpressionCellEditorFactory.
 */
fun GridCellRequest<GridRow, GridColumn>.getSqlExpressionInlineEditorState(): SqlExpressionInlineEditorState? {
  val request = this
  val table = request.grid.resultView as? JTable ?: return null
  if (!table.isEditing) return null
  val editor = table.cellEditor as? GridTableCellEditor ?: return null
  if (!editor.isEditingCell(request.rowIdx, request.columnIdx)) return null
  return SqlExpressionInlineEditorState(
    text = editor.cellEditorText,
    isExpressionMode = editor.isEditingWithFactory(RawSqlExpressionCellEditorFactory::class.java)
  )
}

fun GridCellRequest<GridRow, GridColumn>.getSqlExpressionEntryText(currentText: String? = null): String {
  val request = this
  val value = request.value
  // Text that differs from the value's string form was typed by the user, so it is returned as-is
  // instead of being reformatted.
  if (currentText != null && currentText != value?.toString()) return currentText
  if (value is RawSqlExpression) return value.expression
  // A String that differs from the database-side value is a pending local edit, so it is shown
  // verbatim rather than formatted as SQL.
  if (value is String && (request.grid as DataGrid).isLocalPlainTextValue(request.rowIdx, request.columnIdx, value)) {
    return currentText ?: value
  }
  // Used when the cell has no column or when the formatter returns null.
  val originalDisplayText = currentText ?: value?.toString().orEmpty()
  val column = request.column ?: return originalDisplayText
  // Formats the value in SQL_SCRIPT mode, and the result is trimmed.
  val sqlText = (request.grid as DataGrid).objectFormatter
    .objectToString(value, column, DatabaseObjectFormatterConfig(ObjectFormatterMode.SQL_SCRIPT))
  return sqlText?.trim() ?: originalDisplayText
}

fun GridCellRequest<GridRow, GridColumn>.parseSqlExpressionTextAsPlainValue(
  text: String,
  document: Document? = null,
): Any? {
  val request = this
  // If the cell holds an expression, its database value replaces it, so the parser is chosen for
  // the column's real data and not for the expression.
  val plainValueRequest = overrideValue(request, getSqlExpressionPlainValueBaseline(request))
  val valueParser = GridCellEditorFactoryProvider.provideEditorFactory(plainValueRequest)
                      ?.getValueParser(plainValueRequest)
                    ?: GridCellEditorFactory.ValueParser { value, _ -> value }
  return valueParser.parse(text, document)
}

fun GridCellRequest<GridRow, GridColumn>.isInActiveSqlExpressionEdit(): Boolean {
  val request = this
  val table = request.grid.resultView as? JTable ?: return false
  if (!table.isEditing) return false
  val editor = table.cellEditor as? GridTableCellEditor ?: return false
  if (!editor.isEditingWithFactory(RawSqlExpressionCellEditorFactory::class.java)) return false
  // Any selected cell counts while an expression editor is open, not only the cell being edited.
  return request.grid.selectionModel.isSelected(request.rowIdx, request.columnIdx)
}

fun DataGrid.canStartMultiCellSqlExpressionEdit(): Boolean {
  val grid = this
  // Columns are resolved from the DATABASE_DATA model for the selected column indexes, and
  // GridHelper decides whether they can be edited together.
  val columns = grid.getDataModel(DataAccessType.DATABASE_DATA).getColumns(grid.selectionModel.selectedColumns)
  return GridHelper.get(grid).canEditTogether(grid, columns)
}

/** Returns the expression text if every selected cell holds the same SQL expression, otherwise null. */
fun DataGrid.getSharedSelectedSqlExpressionText(): String? {
  val sm = selectionModel
  if (sm.selectedRowCount < 1 || sm.selectedColumnCount < 1) return null

  // Includes pending mutations, so expressions that were set locally but not yet saved are
  // compared.
  val model = getDataModel(DataAccessType.DATA_WITH_MUTATIONS)
  val leadRow = sm.leadSelectionRow
  val leadColumn = sm.leadSelectionColumn
  // The lead cell's expression is the reference text. A lead cell that holds no expression ends
  // the check at once.
  val leadValue = model.getValueAt(leadRow, leadColumn) as? RawSqlExpression ?: return null
  val expectedText = leadValue.expression

  for (row in sm.selectedRows.asIterable()) {
    for (column in sm.selectedColumns.asIterable()) {
      // The lead cell was already read above.
      if (row == leadRow && column == leadColumn) continue
      // For example, with three selected cells, one plain value or one different expression text
      // yields null.
      val value = model.getValueAt(row, column) as? RawSqlExpression ?: return null
      if (expectedText != value.expression) return null
    }
  }

  return expectedText
}

/** The inline editor state of the cell (getSqlExpressionInlineEditorState), as the actions read it. */
val GridCellRequest<GridRow, GridColumn>.sqlExpressionInlineEditorState: SqlExpressionInlineEditorState?
  @JvmName("sqlExpressionInlineEditorState") get() = getSqlExpressionInlineEditorState()

/** Whether the grid's DBMS writes SQL expressions as cell values (isExpressionValuesSupported), as the actions read it. */
val DataGrid.isExpressionValuesSupported: Boolean
  @JvmName("expressionValuesSupported") get() = isExpressionValuesSupported(this)

private fun DataGrid.isLocalPlainTextValue(row: ModelIndex<GridRow>, column: ModelIndex<GridColumn>, value: String): Boolean {
  // True when the given text no longer matches the value stored in the database model.
  return getDataModel(DataAccessType.DATABASE_DATA).getValueAt(row, column) != value
}

private fun getSqlExpressionPlainValueBaseline(request: GridCellRequest<GridRow, GridColumn>): Any? {
  // For an expression cell this is the database value, and otherwise it is the current value.
  return if (request.value is RawSqlExpression) request.getDatabaseValue() else request.value
}
