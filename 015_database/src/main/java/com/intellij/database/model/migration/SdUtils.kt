/*
 * Gives a Swing table the grid-line and background colors of the data grid's color scheme, built
 * from the current appearance settings.
 */
package com.intellij.database.model.migration

import com.intellij.database.run.ui.grid.GridColorSchemeUtil
import com.intellij.database.run.ui.grid.GridColorsScheme
import com.intellij.database.settings.DataGridAppearanceSettings

import javax.swing.JTable

fun setTableColors(table: JTable) {
  val scheme = GridColorsScheme(false, DataGridAppearanceSettings.getSettings())
  table.gridColor = GridColorSchemeUtil.doGetGridColor(scheme)
  table.background = GridColorSchemeUtil.doGetBackground(scheme)
}
