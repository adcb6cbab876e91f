// Stand-in for the data grid platform: the maximized value view beside a grid, the viewer of the most suitable registered
// CellViewerFactory for the grid's lead selected cell, updated as the selection or the values change.
package com.intellij.database.run.ui

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridListener
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.selectedCellRequest
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class EditMaximizedView(private val grid: DataGrid) : JPanel(BorderLayout()), Disposable {
  private var factory: CellViewerFactory? = null
  private var viewer: CellViewer? = null
  private val tabInfoProvider = TabInfoProvider()

  init {
    grid.putUserData(EDIT_MAXIMIZED_KEY, this)
    grid.addDataGridListener(object : DataGridListener {
      override fun onSelectionChanged(dataGrid: DataGrid) = update()
      override fun onContentChanged(dataGrid: DataGrid, place: GridRequestSource.RequestPlace?) = update()
    }, this)
    update()
  }

  /** What the view shows: the viewer of its current tab. */
  inner class TabInfoProvider {
    fun getViewer(): CellViewer? = viewer
  }

  fun getCurrentTabInfoProvider(): TabInfoProvider = tabInfoProvider

  fun getPreferedFocusComponent(): JComponent? = viewer?.preferredFocusedComponent

  /** Shows the lead cell in the viewer of the factory most suitable to it (none suitable: no viewer). */
  private fun update() {
    val request = grid.selectedCellRequest()
    val best = CellViewerFactory.EP_NAME.extensionList
      .map { it to it.getSuitability(request) }
      .filter { it.second != Suitability.NONE }
      .maxByOrNull { it.second }?.first
    if (best !== factory) {
      viewer?.let { remove(it.component); Disposer.dispose(it) }
      factory = best
      viewer = best?.createViewer(grid)?.also { add(it.component, BorderLayout.CENTER) }
      revalidate()
    }
    viewer?.update()
  }

  override fun dispose() {
    viewer?.let { Disposer.dispose(it) }
    viewer = null
    if (grid.getUserData(EDIT_MAXIMIZED_KEY) === this) grid.putUserData(EDIT_MAXIMIZED_KEY, null)
  }
}

private val EDIT_MAXIMIZED_KEY = Key.create<EditMaximizedView>("EditMaximizedView")

/** The maximized value view of the grid of the context; null when it shows none. */
fun findEditMaximized(context: DataContext): EditMaximizedView? = DatabaseDataKeys.DATA_GRID_KEY.getData(context)?.getUserData(EDIT_MAXIMIZED_KEY)
