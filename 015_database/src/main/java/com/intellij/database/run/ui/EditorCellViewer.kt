// Stand-in for the data grid platform: the value editor of a grid's cell, an editor on the text of the grid's lead selected cell; a text
// typed into it (an editable viewer) is the cell's value (parseDocumentValue), set as an edit of the grid.
package com.intellij.database.run.ui

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.mutating.CellMutation
import com.intellij.database.datagrid.request
import com.intellij.database.extractors.DatabaseObjectFormatterConfig
import com.intellij.database.extractors.ObjectFormatterMode
import com.intellij.database.run.RawSqlExpression
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactory
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactoryProvider
import com.intellij.database.run.ui.grid.renderers.DefaultTextRendererFactory
import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiCodeFragment
import javax.swing.JComponent

open class EditorCellViewer(protected val project: Project, protected val grid: DataGrid, private val editable: Boolean) : CellViewer {
  val editor: Editor = EditorFactory.getInstance().let { factory ->
    val document = factory.createDocument("")
    if (editable) factory.createEditor(document, project) else factory.createViewer(document, project)
  }

  /** The cell shown (its row and column), set by update. */
  protected var lastUpdatedCell: Pair<ModelIndex<GridRow>, ModelIndex<GridColumn>>? = null
  private var updating = false
  private var valueParser: GridCellEditorFactory.ValueParser? = null
  private var language: Language? = null

  init {
    editor.putUserData(CellViewer.CELL_VIEWER_KEY, this)
    editor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        val (row, column) = lastUpdatedCell ?: return
        if (updating || !editable) return
        val request = grid.request(row, column)
        grid.dataHookup.mutator?.mutate(GridRequestSource(EditMaximizedViewRequestPlace(grid, this@EditorCellViewer)),
                                        listOf(CellMutation(row, column, parseDocumentValue(request, editor.document.text, editor.document))),
                                        false)
      }
    })
  }

  override fun getComponent(): JComponent = editor.component

  override fun getPreferredFocusedComponent(): JComponent? = editor.contentComponent

  /** Shows the lead selected cell: its text (an SQL expression's own), in its language. */
  override fun update() {
    val row = grid.selectionModel.leadSelectionRow
    val column = grid.selectionModel.leadSelectionColumn
    if (!row.isValid(grid) || !column.isValid(grid)) return
    lastUpdatedCell = row to column
    val request = grid.request(row, column)
    val value = request.value
    val gridColumn = request.column
    updateEditorTextSilently(when {
      value == null || gridColumn == null -> ""
      value is RawSqlExpression -> value.expression
      else -> grid.objectFormatter.objectToString(value, gridColumn, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY)) ?: ""
    })
    clearValueParserCache()
    val (language, fragment) = resolveLanguageAndFragment(request)
    updateLanguage(language, fragment)
  }

  /** The cell's language (its column's) and the code fragment its text is edited in. */
  protected open fun resolveLanguageAndFragment(request: GridCellRequest<GridRow, GridColumn>): Pair<Language, PsiCodeFragment> =
    DefaultTextRendererFactory.getLanguage(request) to GridHelper.get(grid).createCellCodeFragment(editor.document.text, project, request)

  /** The value the editor's text stands for: as the cell's editor factory parses it (the text itself without one). */
  protected open fun parseDocumentValue(request: GridCellRequest<GridRow, GridColumn>, text: String, document: Document): Any? {
    val parser = valueParser
                 ?: (GridCellEditorFactoryProvider.provideEditorFactory(request)?.getValueParser(request)
                     ?: GridCellEditorFactory.ValueParser { t, _ -> t }).also { valueParser = it }
    return parser.parse(text, document)
  }

  /** Sets the editor's text without making it the cell's value. */
  protected fun updateEditorTextSilently(text: String) {
    updating = true
    try {
      editor.document.setText(text)
    }
    finally {
      updating = false
    }
  }

  /** The editor highlights its text in the language (the code fragment's, when there is one). */
  protected fun updateLanguage(language: Language, fragment: PsiCodeFragment?) {
    val shown = fragment?.language ?: language
    if (shown == this.language) return
    this.language = shown
    val fileType = shown.associatedFileType
    if (fileType != null) (editor as? EditorEx)?.highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, fileType)
  }

  /** The cell's value parser is chosen again on the next parse. */
  protected fun clearValueParserCache() {
    valueParser = null
  }

  fun setOffset(offset: Int) {
    editor.caretModel.moveToOffset(offset)
  }

  fun select(start: Int, end: Int) {
    editor.selectionModel.setSelection(start, end)
  }

  override fun dispose() {
    EditorFactory.getInstance().releaseEditor(editor)
  }
}
