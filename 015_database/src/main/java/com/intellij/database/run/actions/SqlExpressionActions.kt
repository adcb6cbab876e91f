/*
 * Switches grid cells between a plain literal value and a raw SQL expression, decides whether that
 * switch is available, and sets how the action is labeled. getEditCellAsSqlExpressionActionState
 * reads the selection and any active SQL-expression inline editor to report the current mode, and
 * applyPresentation turns that mode into the action's text. performEditCellAsSqlExpression then
 * hands off to a single-cell or a multi-cell path. Both paths cancel an active expression editor
 * before starting a new edit. findResultToolbarGrid picks the grid a result-toolbar button acts
 * on, and a registry flag decides whether that button is shown.
 */
package com.intellij.database.run.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.JdbcConsole
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.datagrid.selectedCellRequest
import com.intellij.database.run.RawSqlExpression
import com.intellij.database.run.ScriptingClientDataConsumer
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.database.run.ui.canStartMultiCellSqlExpressionEdit
import com.intellij.database.run.ui.getSharedSelectedSqlExpressionText
import com.intellij.database.run.ui.getSqlExpressionEntryText
import com.intellij.database.run.ui.grid.editors.UnparsedValue
import com.intellij.database.run.ui.isExpressionValuesSupported
import com.intellij.database.run.ui.parseSqlExpressionTextAsPlainValue
import com.intellij.database.run.ui.sqlExpressionInlineEditorState
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.registry.RegistryManager

/**
 * The registry is queried on every call of isSqlExpressionResultToolbarButtonVisible; the value is
 * not cached here.
 */
private const val SQL_EXPRESSION_RESULT_TOOLBAR_BUTTON_REGISTRY_KEY = "database.grid.sql.expression.result.toolbar.button.visible"

internal fun isSqlExpressionResultToolbarButtonVisible(): Boolean =
  RegistryManager.getInstance().`is`(SQL_EXPRESSION_RESULT_TOOLBAR_BUTTON_REGISTRY_KEY)

/**
 * Returns the action state for the current selection of [grid], or null when the action is unavailable.
 */
internal fun getEditCellAsSqlExpressionActionState(grid: DataGrid?): EditCellAsSqlExpressionActionState? {
  // A read-only grid, or one that is not ready, makes the action unavailable.
  if (grid == null || !grid.isEditable || !grid.isReady) return null
  if (!grid.isExpressionValuesSupported) return null
  val selectionModel = grid.selectionModel
  if (selectionModel.selectedRowCount < 1 || selectionModel.selectedColumnCount < 1) return null
  val selectedCellRequest = grid.selectedCellRequest()
  if (!selectedCellRequest.isValid) return null
  val inlineEditorState = selectedCellRequest.sqlExpressionInlineEditorState
  // For a single cell, the mode comes from the active inline editor when there is one; otherwise
  // it comes from whether the stored value is a RawSqlExpression.
  val singleCellSelection = selectionModel.selectedRowCount == 1 && selectionModel.selectedColumnCount == 1
  if (singleCellSelection) {
    val currentValue = selectedCellRequest.value
    val isExpressionMode = if (inlineEditorState != null) {
      inlineEditorState.isExpressionMode
    }
    else {
      currentValue is RawSqlExpression
    }
    // This is false when the grid is being edited by some editor other than the SQL-expression
    // inline editor.
    val canStartMultiline = !grid.isEditing || inlineEditorState != null
    return EditCellAsSqlExpressionActionState(isExpressionMode, canStartMultiline)
  }
  // A multi-cell selection also needs canStartMultiCellSqlExpressionEdit to pass, or the action is
  // hidden.
  if (!grid.canStartMultiCellSqlExpressionEdit()) return null
  val isExpressionMode = if (inlineEditorState != null) {
    inlineEditorState.isExpressionMode
  }
  else {
    // With no active editor, a multi-cell selection counts as expression mode only when the
    // selected cells share a non-null expression text.
    grid.getSharedSelectedSqlExpressionText() != null
  }
  val canStartMultiline = !grid.isEditing || inlineEditorState != null
  return EditCellAsSqlExpressionActionState(isExpressionMode, canStartMultiline)
}

internal fun performEditCellAsSqlExpression(grid: DataGrid) {
  val selectionModel = grid.selectionModel
  // Only an exactly 1x1 selection takes the single-cell path; for example, 1 row by 3 columns goes
  // to performMultiCell.
  if (selectionModel.selectedRowCount == 1 && selectionModel.selectedColumnCount == 1) {
    performSingleCell(grid)
  }
  else {
    performMultiCell(grid)
  }
}

/**
 * Finds the grid the result-toolbar action applies to: the grid from the data context, then the grid
 * in the console's selected content, then the grid of a shown embedded result in the current editor,
 * and finally the only grid among the console's contents, if there is exactly one.
 */
internal fun findResultToolbarGrid(e: AnActionEvent): DataGrid? {
  // Each lookup step returns as soon as it finds a grid, through a non-local return from the let
  // block.
  GridUtil.getDataGrid(e.dataContext)?.let { return it }
  val console = JdbcConsole.findConsole(e) ?: return null

  console.ui?.contentManager?.selectedContent?.let { selected ->
    ScriptingClientDataConsumer.getDataGrid(selected)?.let { return it }
  }

  val editor = e.getData(CommonDataKeys.EDITOR)
  if (editor != null) {
    for (result in console.getEmbeddedResults(editor)) {
      // Results that are hidden or not yet stable are skipped.
      if (!result.isShown || !result.isStable) continue
      result.ui.contentManager.selectedContent?.let { selected ->
        ScriptingClientDataConsumer.getDataGrid(selected)?.let { return it }
      }
    }
  }

  val grids = console.contents.mapNotNull { ScriptingClientDataConsumer.getDataGrid(it) }
  // singleOrNull yields null for zero grids and for two or more, so a console with several grids
  // gives no target.
  return grids.singleOrNull()
}

private fun performSingleCell(grid: DataGrid) {
  val request = grid.selectedCellRequest()
  if (!request.isValid) return
  val inlineEditorState = request.sqlExpressionInlineEditorState
  // An unrelated inline editor is active; leave it alone.
  val canStartRawExpressionEditing = !grid.isEditing || inlineEditorState != null
  if (!canStartRawExpressionEditing) return
  // wasEditing is true only when the SQL-expression inline editor itself is active.
  val wasEditing = inlineEditorState != null
  val isExpressionMode = if (inlineEditorState != null) {
    inlineEditorState.isExpressionMode
  }
  else {
    request.value is RawSqlExpression
  }

  // The open editor is cancelled before a new edit starts; its text is still read afterwards
  // through inlineEditorState.
  if (wasEditing) {
    grid.cancelEditing()
  }

  // Literal to expression: the entry text, seeded from the editor text when present, is wrapped in
  // a RawSqlExpression and opened for editing.
  if (!isExpressionMode) {
    val expressionValue = RawSqlExpression(request.getSqlExpressionEntryText(inlineEditorState?.text))
    grid.editSelectedCellWithValue(expressionValue)
    return
  }

  // Expression to literal: the text comes from the editor, else from the stored expression, else
  // an empty string, and is then parsed into a plain value.
  val currentText = inlineEditorState?.text ?: (request.value as? RawSqlExpression)?.expression.orEmpty()
  val plainValue = request.parseSqlExpressionTextAsPlainValue(currentText)
  grid.editSelectedCellWithValue(plainValue)
}

private fun performMultiCell(grid: DataGrid) {
  val selectionModel = grid.selectionModel
  if (selectionModel.selectedRowCount < 1 || selectionModel.selectedColumnCount < 1) return

  val request = grid.selectedCellRequest()
  if (!request.isValid || !grid.canStartMultiCellSqlExpressionEdit()) return
  val inlineEditorState = request.sqlExpressionInlineEditorState
  // An unrelated inline editor is active; leave it alone.
  val canStartMultilineEdit = !grid.isEditing || inlineEditorState != null
  if (!canStartMultilineEdit) return
  // The shared expression text is consulted only when no inline editor is active.
  val sharedSelectionExpressionText = if (inlineEditorState == null) {
    grid.getSharedSelectedSqlExpressionText()
  }
  else {
    null
  }

  // When the expression editor is active, its text (empty if null) is captured, the editor is
  // cancelled, and the parsed literal is written to the whole selection.
  if (inlineEditorState != null && inlineEditorState.isExpressionMode) {
    val currentText = inlineEditorState.text ?: ""
    grid.cancelEditing()
    val plainValue = request.parseSqlExpressionTextAsPlainValue(currentText)
    convertSelectionToLiteral(grid, plainValue)
  }
  else {
    // All selected cells share one expression, so they are converted to a literal together.
    if (sharedSelectionExpressionText != null) {
      val plainValue = request.parseSqlExpressionTextAsPlainValue(sharedSelectionExpressionText)
      convertSelectionToLiteral(grid, plainValue)
      return
    }
    // Otherwise, expression editing is started with a RawSqlExpression built from the editor text
    // or the entry text.
    val expressionValue = RawSqlExpression(request.getSqlExpressionEntryText(inlineEditorState?.text))
    if (inlineEditorState != null) {
      grid.cancelEditing()
    }
    grid.editSelectedCellWithValue(expressionValue)
  }
}

private fun convertSelectionToLiteral(grid: DataGrid, plainValue: Any?) {
  // An UnparsedValue is not written to the cells; instead it opens the editor on the selected cell
  // with that value.
  if (plainValue is UnparsedValue) {
    grid.editSelectedCellWithValue(plainValue)
    return
  }
  val selectionModel = grid.selectionModel
  // A single setValueAt call writes plainValue to every selected row and column pair, tagged with
  // a request source for this grid.
  grid.setValueAt(selectionModel.selectedRows, selectionModel.selectedColumns, plainValue, true, null, GridRequestSource(DataGridRequestPlace(grid)))
}

/**
 * Sets the text and description of [presentation] depending on whether the selection is in SQL expression mode.
 */
internal fun Presentation.applyPresentation(isExpressionMode: Boolean) {
  val presentation = this
  if (isExpressionMode) {
    presentation.text = DatabaseBundle.message("action.Console.TableResult.ConvertToLiteral.text")
    presentation.description = DatabaseBundle.message("action.Console.TableResult.ConvertToLiteral.description")
  }
  else {
    presentation.text = DatabaseBundle.message("action.Console.TableResult.EditCellAsSqlExpression.text")
    presentation.description = DatabaseBundle.message("action.Console.TableResult.EditCellAsSqlExpression.description")
  }
}
