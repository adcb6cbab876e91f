/*
 * Renders a target column name cell, picking the style from whether the name is empty or known. A
 * null value appends nothing and leaves the cell blank.
 */
package com.intellij.database.dbimport.editor.editor

import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.text.nullize
import javax.swing.JTable

class TargetColumnInfoRenderer(private val targetNames: Map<String, String>) : ColoredTableCellRenderer() {
  override fun customizeCellRenderer(table: JTable,
                                     value: Any?,
                                     selected: Boolean,
                                     hasFocus: Boolean,
                                     row: Int,
                                     column: Int) {
    value?.toString()?.let {
      append(
        it.nullize() ?: "<skip>",
        when {
          it.isEmpty() -> SimpleTextAttributes.GRAYED_ATTRIBUTES
          // The known-name check runs only when the map has entries, so with an empty map every
          // non-empty name renders as regular text.
          targetNames.isNotEmpty() && !targetNames.containsKey(it) -> SimpleTextAttributes.ERROR_ATTRIBUTES
          else -> SimpleTextAttributes.REGULAR_ATTRIBUTES
        }
      )
    }
  }
}
