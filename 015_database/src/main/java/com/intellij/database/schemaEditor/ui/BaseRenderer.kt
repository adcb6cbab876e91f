/*
 * Renders every cell with one shared component, restyling it through TableCellState from the
 * table's selection, focus, row and column before returning it.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.ui.TableCellState

import java.awt.Component

import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

open class BaseRenderer(protected val myComponent: JComponent) : TableCellRenderer {
  private val myCellState = TableCellState()

  /**
   * The value is not read here, and each call overwrites the styling left by the previous cell.
   */
  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    myCellState.collectState(table, isSelected, hasFocus, row, column)
    myCellState.updateRenderer(myComponent)
    return myComponent
  }
}
