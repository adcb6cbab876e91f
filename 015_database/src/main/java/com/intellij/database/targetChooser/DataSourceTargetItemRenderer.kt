/*
 * Draws a target item as its data source icon and name, a grey separator, then the object path
 * text produced by appendPath.
 */
package com.intellij.database.targetChooser

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.JList

class DataSourceTargetItemRenderer(private val project: Project) : ColoredListCellRenderer<DataSourceTargetItem>() {
  override fun customizeCellRenderer(list: JList<out DataSourceTargetItem>, value: DataSourceTargetItem?, index: Int, selected: Boolean, hasFocus: Boolean) {
    // A null entry gets no icon and no text.
    if (value == null) {
      setIcon(null)
      return
    }
    // The item color is applied only when the row is unselected, so it never covers the selection
    // highlight.
    if (!selected) value.color?.let {
      setBackground(it)
    }
    val ds = value.ds
    // An item whose data source is gone still gets an icon, the one for an unknown DBMS.
    setIcon(ds?.icon ?: Dbms.UNKNOWN.icon)
    if (ds != null) {
      append(ds.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }
    else {
      // A missing data source is shown as an error-styled message in place of its name.
      append(DatabaseBundle.message("DatabaseScriptRunConfigurationSettingsEditor.Targets.missing"),
             SimpleTextAttributes.ERROR_ATTRIBUTES)
    }
    append(" / ", SimpleTextAttributes.GRAYED_ATTRIBUTES)
    appendPath(ds, value.dsId, value.path, project, SimpleTextAttributes.REGULAR_ATTRIBUTES)
  }
}
