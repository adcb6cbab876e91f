/*
 * Lets a cell editor switch the current cell between a plain value and a raw SQL expression. The
 * current cell is the last updated cell, or else the lead selection. Each switch writes the
 * converted value through the grid mutator, swaps the editor's language and code fragment, and
 * then restarts the inline table editor. Parsing and language resolution follow the mode that
 * isExpressionMode reports.
 */
package com.intellij.database.run.ui

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtilCore
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.mutating.CellMutation
import com.intellij.database.datagrid.request
import com.intellij.database.run.RawSqlExpression
import com.intellij.database.run.ui.grid.renderers.DefaultTextRendererFactory
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.PsiCodeFragment
import javax.swing.JTable

class ExpressionEditorCellViewer(project: Project, grid: DataGrid, editable: Boolean) :
  EditorCellViewer(project, grid, editable) {
  /**
   * Returns false when there is no current cell or the DBMS cannot take expression values; an
   * inline editor state, when present, takes precedence over the stored value's type.
   */
  fun isExpressionMode(): Boolean {
    val (rowIdx, columnIdx) = getCurrentCell() ?: return false
    if (!isExpressionValuesSupported(grid)) {
      return false
    }
    val request = grid.request(rowIdx, columnIdx)
    val state = request.getSqlExpressionInlineEditorState()
    if (state != null) {
      return state.isExpressionMode
    }
    return request.value is RawSqlExpression
  }

  /**
   * Does nothing when the editor is already in the requested mode; turning expression mode on is
   * refused where expressions are unsupported, but turning it off is still allowed.
   */
  fun setExpressionModeWithConversion(enabled: Boolean) {
    if (isExpressionMode() == enabled) {
      return
    }
    if (enabled && !isExpressionValuesSupported(grid)) {
      return
    }
    val (rowIdx, columnIdx) = getCurrentCell() ?: return

    if (enabled) {
      enterExpressionMode(rowIdx, columnIdx)
    }
    else {
      exitExpressionMode(rowIdx, columnIdx)
    }
  }

  /**
   * In expression mode the fragment is built from the current document text, and the language
   * comes from the cell, falling back to the DBMS dialect.
   */
  override fun resolveLanguageAndFragment(request: GridCellRequest<GridRow, GridColumn>): Pair<Language, PsiCodeFragment> {
    if (isExpressionMode()) {
      val codeFragment = GridHelper.get(grid).createExpressionCodeFragment(editor.document.text, project, grid)
      return getExpressionLanguage() to codeFragment
    }
    return super.resolveLanguageAndFragment(request)
  }

  /**
   * In expression mode the text is not parsed but kept whole as a RawSqlExpression.
   */
  override fun parseDocumentValue(request: GridCellRequest<GridRow, GridColumn>, text: String, document: Document): Any? {
    if (isExpressionMode()) {
      return RawSqlExpression(text)
    }
    return super.parseDocumentValue(request, text, document)
  }

  private fun getExpressionLanguage(): Language {
    val (rowIdx, columnIdx) = getCurrentCell()
                              ?: return DbSqlUtilCore.getSqlDialect(DataGridUtilCore.getDbms(grid))
    return GridHelper.get(grid).getCellLanguage(grid.request(rowIdx, columnIdx))
           ?: DbSqlUtilCore.getSqlDialect(DataGridUtilCore.getDbms(grid))
  }

  /**
   * Prefers the last updated cell while both its indices are still valid; otherwise it uses the
   * lead selection, returning null if either index is invalid.
   */
  private fun getCurrentCell(): Pair<ModelIndex<GridRow>, ModelIndex<GridColumn>>? {
    val current = lastUpdatedCell
    if (current != null && current.first.isValid(grid) && current.second.isValid(grid)) {
      return current
    }
    val selectionModel = grid.selectionModel
    val rowIdx = selectionModel.leadSelectionRow
    val colIdx = selectionModel.leadSelectionColumn
    if (!rowIdx.isValid(grid) || !colIdx.isValid(grid)) {
      return null
    }
    return rowIdx to colIdx
  }

  /**
   * The cell is mutated first, then the editor text is replaced silently, and only after that is
   * the code fragment built from the new text. If no fragment is created, the language falls back
   * to getExpressionLanguage.
   */
  private fun enterExpressionMode(rowIdx: ModelIndex<GridRow>, columnIdx: ModelIndex<GridColumn>) {
    val request = grid.request(rowIdx, columnIdx)
    val value = RawSqlExpression(request.getSqlExpressionEntryText(editor.document.text))

    mutateCell(value, rowIdx, columnIdx)
    updateEditorTextSilently(value.expression)
    val codeFragment = GridHelper.get(grid).createExpressionCodeFragment(editor.document.text, project, grid)
    val cellLanguage = codeFragment?.language ?: getExpressionLanguage()
    updateLanguage(cellLanguage, codeFragment)
    syncInlineEditorState(rowIdx, columnIdx, value)
  }

  /**
   * The expression text is parsed back to a plain value before mutating; the parser cache is
   * cleared after the language change, and the inline editor is synced with request.value rather
   * than the parsed value.
   */
  private fun exitExpressionMode(rowIdx: ModelIndex<GridRow>, columnIdx: ModelIndex<GridColumn>) {
    val request = grid.request(rowIdx, columnIdx)
    val document = editor.document
    val value = request.parseSqlExpressionTextAsPlainValue(document.text, document)

    mutateCell(value, rowIdx, columnIdx)
    val language = DefaultTextRendererFactory.getLanguage(request)
    val codeFragment = GridHelper.get(grid).createCellCodeFragment(editor.document.text, project, request)
    updateLanguage(language, codeFragment)
    clearValueParserCache()
    syncInlineEditorState(rowIdx, columnIdx, request.value)
  }

  /**
   * Does nothing if the grid has no mutator; the request source marks the change as coming from
   * this viewer.
   */
  private fun mutateCell(value: Any?, rowIdx: ModelIndex<GridRow>, columnIdx: ModelIndex<GridColumn>) {
    grid.dataHookup.mutator?.mutate(
      GridRequestSource(EditMaximizedViewRequestPlace(grid, this)),
      listOf(CellMutation(rowIdx, columnIdx, value)),
      false
    )
  }

  // Restarts the inline table editor on the same cell so it shows the converted value, then gives focus back here.
  private fun syncInlineEditorState(rowIdx: ModelIndex<GridRow>, columnIdx: ModelIndex<GridColumn>, value: Any?) {
    if (!isInlineEditorActiveFor(rowIdx, columnIdx)) {
      return
    }

    // Deferred until the switch has finished; each step checks again that the editor is alive and
    // the selection is still on the cell, because either can change before the event runs.
    ApplicationManager.getApplication().invokeLater {
      if (editor.isDisposed || !isInlineEditorActiveFor(rowIdx, columnIdx)) {
        return@invokeLater
      }
      if (!isSelectionOn(rowIdx, columnIdx)) {
        return@invokeLater
      }

      // The selection is checked again after cancelling, before the edit is restarted on it.
      grid.cancelEditing()
      if (!isSelectionOn(rowIdx, columnIdx)) {
        return@invokeLater
      }

      val resultView = grid.resultView
      if (resultView is TableResultView) {
        resultView.editSelectedCellWithValue(value, false)
      }
      else {
        grid.editSelectedCellWithValue(value)
      }

      // Focus is requested in a later event, queued after the inline editor has been restarted.
      ApplicationManager.getApplication().invokeLater {
        if (editor.isDisposed || !isSelectionOn(rowIdx, columnIdx)) {
          return@invokeLater
        }
        IdeFocusManager.getInstance(project).requestFocus(editor.contentComponent, true)
      }
    }
  }

  /**
   * Only a JTable result view whose cell editor is a GridTableCellEditor counts; any other view
   * returns false.
   */
  private fun isInlineEditorActiveFor(rowIdx: ModelIndex<GridRow>, columnIdx: ModelIndex<GridColumn>): Boolean {
    val editor = (grid.resultView as? JTable)?.cellEditor as? GridTableCellEditor ?: return false
    return editor.isEditingCell(rowIdx, columnIdx)
  }

  /**
   * Compares the lead row and column only, not the whole selected range.
   */
  private fun isSelectionOn(rowIdx: ModelIndex<GridRow>, columnIdx: ModelIndex<GridColumn>): Boolean {
    val selectionModel = grid.selectionModel
    return selectionModel.leadSelectionRow == rowIdx && selectionModel.leadSelectionColumn == columnIdx
  }

}
