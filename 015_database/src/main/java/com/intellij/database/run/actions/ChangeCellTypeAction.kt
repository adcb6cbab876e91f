/*
 * Lets the user switch the selected grid cells to a given domain's type. ChangeCellTypeAction is a
 * toggle labelled with the domain's simple name, and it shows as selected when the lead cell's
 * guessed editing type has that name. Turning it on passes the selection and the lead cell to
 * changeCellType. That function parses each cell's text with the domain's value parser and writes
 * the results back as grid edits. An open in-cell editor is cancelled first and reopened at the
 * end.
 */
package com.intellij.database.run.actions

import com.intellij.database.data.types.domain.Domain
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.ModelIndexSet
import com.intellij.database.datagrid.request
import com.intellij.database.datagrid.selectedCellRequest
import com.intellij.database.extractors.DatabaseObjectFormatterConfig
import com.intellij.database.extractors.ObjectFormatterMode
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.database.run.ui.GridTableCellEditor
import com.intellij.database.run.ui.grid.editors.UnparsedValue
import com.intellij.database.run.ui.grid.editors.GridCellEditorsUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.text.StringUtil
import javax.swing.JTable

class ChangeCellTypeAction(private val grid: DataGrid, val domain: Domain) : ToggleAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.text = domain.simpleName()
    super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val request = grid.selectedCellRequest()
    // The comparison ignores case, so a guessed type name "INT" matches a domain named "int".
    return StringUtil.equalsIgnoreCase(domain.simpleName(), GridCellEditorsUtil.guessTypeNameForEditing(request))
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // state is not checked, so choosing the action converts the cells even when it already shows
    // as selected.
    val rows = grid.selectionModel.selectedRows
    val columns = grid.selectionModel.selectedColumns
    // An empty row or column selection leaves the grid untouched.
    if (rows.asIterable().isEmpty() || columns.asIterable().isEmpty()) return
    val editedRow = grid.selectionModel.leadSelectionRow
    val editedColumn = grid.selectionModel.leadSelectionColumn
    changeCellType(grid, rows, columns, domain, editedRow, editedColumn)
  }
}

/**
 * Converts the selected cells' values to the domain (each cell's text parsed as a value of the domain's kind) and sets them as edits
 * of the grid; a cell whose text is no value of the domain keeps its value. The cell being edited (its editor's text is converted) gets
 * its editor again, on the converted value.
 */
internal fun changeCellType(grid: DataGrid, rows: ModelIndexSet<GridRow>, columns: ModelIndexSet<GridColumn>, domain: Domain,
                            editedRow: ModelIndex<GridRow>, editedColumn: ModelIndex<GridColumn>) {
  // Without an editor factory for the domain there is no value parser, so nothing is converted.
  val factory = grid.getFactoryProvider()?.getEditorFactory(grid, domain) ?: return
  val cellEditor = (grid.resultView as? JTable)?.cellEditor as? GridTableCellEditor
  // The editor's unsaved text is used only when the open editor is on the lead cell; in every
  // other case the stored values are converted.
  val editedText = if (cellEditor != null && cellEditor.isEditingCell(editedRow, editedColumn)) cellEditor.cellEditorText else null
  // The editor is closed before any value is written; its text is already held in editedText, and
  // the cell is reopened at the end.
  if (editedText != null) grid.cancelEditing()
  // This starts as the raw editor text, so if that text does not parse, the reopened editor shows
  // it unchanged.
  var editedValue: Any? = editedText
  for (row in rows.asIterable()) {
    for (column in columns.asIterable()) {
      val request = grid.request(row, column)
      val edited = editedText != null && row == editedRow && column == editedColumn
      val gridColumn = request.column ?: continue
      // Non-edited cells are rendered with the display formatter, and that string is what the new
      // domain parses; a null value gives null text, and that cell is skipped.
      val text = if (edited) editedText else request.value?.let {
        grid.objectFormatter.objectToString(it, gridColumn, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY))
      }
      val value = factory.getValueParser(request).parse(text ?: continue, null)
      if (value is UnparsedValue) continue
      // Each cell is written on its own, with one-row and one-column index sets, so every cell
      // receives its own parsed value.
      grid.setValueAt(ModelIndexSet.forRows(grid, row.asInteger()), ModelIndexSet.forColumns(grid, column.asInteger()), value, false, null,
                      GridRequestSource(DataGridRequestPlace(grid)))
      if (edited) editedValue = value
    }
  }
  if (editedText != null) grid.editSelectedCellWithValue(editedValue)
}
