// Stand-in for the data grid platform: the table editor of a file (or a file's part) read by a data loader: a grid of its rows.
package com.intellij.grid.scripting.impl

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridAppearance
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.editor.TableFileEditor
import com.intellij.database.loaders.DataLoader
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ScriptedTableFileEditor(project: Project, file: VirtualFile, loaderProvider: () -> DataLoader<*>?) : TableFileEditor(project, file) {
  private val dataGrid: DataGrid

  init {
    val hookUp = ScriptedGridDataHookUp(project, loaderProvider, file) { ScriptedGridDataHookUp.ScriptedLoaderFileConfig.get(file).firstRowIsHeader }
    dataGrid = createDataGrid(hookUp)
  }

  override fun getDataGrid(): DataGrid = dataGrid

  override fun configure(grid: DataGrid, appearance: DataGridAppearance) = DataGridUtil.configure(grid, appearance)
}
