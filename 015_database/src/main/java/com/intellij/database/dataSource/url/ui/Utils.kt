/*
 * Builds a one-row panel for choosing the active group of a UrlEditorModel. More than three groups
 * get a combo box, and three or fewer get a segmented button. Either way, a choice selects that
 * group and commits the model at once.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.url.template.UrlEditorModel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.listCellRenderer.listCellRenderer

import javax.swing.JComponent
import kotlin.math.max

fun createModelSwitcher(model: UrlEditorModel): JComponent {
  val numberOfGroups = model.groupsCount
  return panel {
    row(DatabaseBundle.message("data.source.editor.connection.type.label")) {
      // With more than three groups the combo box is used, so four groups give a combo and three
      // give segments.
      if (numberOfGroups > 3) {
        // Items are the group indexes 0 to n-1, and the renderer looks up each name by index. A
        // null value shows empty text.
        comboBox((0..<numberOfGroups).toList(), listCellRenderer {
          val id = value
          text(if (id == null) "" else model.getGroupName(id))
        }).applyToComponent {
          selectedItem = model.activeGroupId
        }.onChanged {
          val id = it.selectedItem
          if (id != null) {
            // Every item comes from the Int range, so the cast matches what the combo holds.
            model.selectGroup(id as Int)
            model.commit(true)
          }
        }
      }
      else {
        segmentedButton((0..<numberOfGroups).toList()) {
          text = model.getGroupName(it)
        }.resizableColumn().apply {
          selectedItem = model.activeGroupId
        }.whenItemSelected {
          // Any negative index is clamped to group 0 before it is selected.
          model.selectGroup(max(0, it))
          model.commit(true)
        }
      }
    }.layout(RowLayout.PARENT_GRID)
  }
}
