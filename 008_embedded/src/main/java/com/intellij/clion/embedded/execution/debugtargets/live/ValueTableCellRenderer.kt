package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.ui.JBColor
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/** Shows a watch's cell as its column renders it; a changed value is blue, an error red. */
internal class ValueTableCellRenderer(private val table: LiveWatchesTreeTable) : DefaultTableCellRenderer() {
  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    val item = value as? LiveWatchesItem
    val text = if (item == null) value?.toString() ?: "" else renderText(LIVE_WATCHES_COLUMNS.getOrNull(table.convertColumnIndexToModel(column)), item)
    val component = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column)
    if (!isSelected && item != null) {
      component.foreground = when (item.state.get()) {
        ValueState.CHANGED -> JBColor.BLUE
        ValueState.ERROR -> JBColor.RED
        else -> this.table.foreground
      }
    }
    return component
  }
}
