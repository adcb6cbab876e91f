/*
 * Defines the grant-state column of a tree table. The user object of each row node is either
 * PermData or ColumnPermData, and this column reads and writes that object's state. A null state
 * means "not granted" and is drawn in gray. render is used both by the table cell renderer and by
 * the combo box in the cell editor. The editor offers only the states the grant controller allows
 * for the row's meta, with null added at the top of the list.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.model.properties.Grants
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.update.UiNotifyConnector
import java.awt.Component
import javax.swing.DefaultCellEditor
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.JTable
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

internal class GrantsColumnInfoGrantsEditorMyModelClosure(private val grantsEditor: GrantsColumnInfo<*>.GrantsEditor) : ColumnInfo<DefaultMutableTreeNode, Grants.State>("") {
  override fun valueOf(o: DefaultMutableTreeNode): Grants.State? {
    val uo = o.userObject
    // Any other kind of user object gives null, which is shown as "not granted".
    return if (uo is GrantsColumnInfo.PermData) uo.state else if (uo is GrantsColumnInfo.ColumnPermData) uo.state else null
  }

  /**
   * Nodes with any other kind of user object are left unchanged.
   */
  override fun setValue(node: DefaultMutableTreeNode, value: Grants.State?) {
    val uo = node.userObject
    if (uo is GrantsColumnInfo.PermData) {
      uo.state = value
    }
    else if (uo is GrantsColumnInfo.ColumnPermData) {
      uo.state = value
    }
  }

  /**
   * Every row can be edited, even ones whose user object setValue ignores.
   */
  override fun isCellEditable(node: DefaultMutableTreeNode): Boolean {
    return true
  }

  override fun getRenderer(node: DefaultMutableTreeNode): TableCellRenderer {
    return object : ColoredTableCellRenderer() {
      override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, focus: Boolean, row: Int, column: Int) {
        render(this, value)
      }
    }
  }

  /**
   * Compares by identity with each enum constant; null or any unmatched value falls through to the
   * gray "not granted" label.
   */
  internal fun render(c: SimpleColoredComponent, value: Any?) {
    if (value === Grants.State.GRANT) {
      c.append(DatabaseBundle.message("DbObjectGrantsEditor.state.label.grant"))
    }
    else if (value === Grants.State.GRANT_WITH_GRANT_OPTION) {
      c.append(DatabaseBundle.message("DbObjectGrantsEditor.state.label.grant.with.option"))
    }
    else if (value === Grants.State.REVOKE) {
      c.append(DatabaseBundle.message("DbObjectGrantsEditor.state.label.revoke"))
    }
    else if (value === Grants.State.DENY) {
      c.append(DatabaseBundle.message("DbObjectGrantsEditor.state.label.deny"))
    }
    else {
      c.append(DatabaseBundle.message("DbObjectGrantsEditor.state.label.not.granted"), SimpleTextAttributes.GRAY_ATTRIBUTES)
    }
  }

  override fun getEditor(node: DefaultMutableTreeNode): TableCellEditor {
    // Column rows use the COLUMN child of the editor's meta when one is found, and the editor's
    // meta itself otherwise; all other rows use the editor's meta.
    val meta = if (node.userObject is GrantsColumnInfo.ColumnPermData) BasicMetaUtils.findChild(grantsEditor.myMeta, ObjectKind.COLUMN) ?: grantsEditor.myMeta
               else grantsEditor.myMeta
    // A null meta or a null result from possibleStates falls back to every Grants.State value.
    val states = if (meta != null) grantsEditor.myGrantCtl.possibleStates(meta) ?: Grants.State.values() else Grants.State.values()
    // the leading null entry stands for "not granted"
    val allStates = states.toMutableList<Grants.State?>().also { it.add(0, null) }.toTypedArray()
    val box = ComboBox(allStates)
    box.renderer = object : ListCellRenderer<Grants.State?> {
      // One component is reused for every list cell, so it is cleared and repainted each time to
      // keep text from earlier cells out.
      private val myLine = SimpleColoredComponent()

      override fun getListCellRendererComponent(list: JList<out Grants.State?>, value: Grants.State?, index: Int, selected: Boolean,
                                                focus: Boolean): Component {
        myLine.clear()
        myLine.isOpaque = true
        myLine.background = if (selected) list.selectionBackground else list.background
        render(myLine, value)
        return myLine
      }
    }
    // Opens the drop-down the first time the combo box is shown, so starting an edit shows the
    // choices at once.
    UiNotifyConnector.doWhenFirstShown(box, Runnable { box.showPopup() })
    return DefaultCellEditor(box)
  }
}
