/*
 * Builds a table cell editor in which an icon sits to the left of an auto-completing text field
 * for choosing model elements of type O, with the completion provider supplied by the subclass.
 * The icon's border takes its padding from a SimpleColoredComponent, and the panel takes that
 * component's border too. Whenever the panel is attached to a new parent, focus moves into the
 * text field.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.database.model.basic.BasicElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.AbstractTableCellEditor
import com.intellij.util.ui.EmptyIcon
import java.awt.BorderLayout
import java.awt.event.HierarchyEvent
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

abstract class ObjectEditorBase<O : BasicElement>(project: Project) : AbstractTableCellEditor() {
  /**
   * Must be declared before myField, because myField's initializer reads it.
   */
  val myCompletion: TextFieldWithAutoCompletionListProvider<O> = createCompletionProvider()
  /**
   * The field starts with empty text.
   */
  protected val myField: TextFieldWithAutoCompletion<O> = TextFieldWithAutoCompletion(project, myCompletion, true, "").also { it.enableAutoPopup(); AutoSelectListener.install(it) }
  protected val myIcon: JBLabel = JBLabel(EmptyIcon.ICON_16)
  protected val myComponent: JPanel = JPanel(BorderLayout()).also { pnl ->
    pnl.add(myIcon, BorderLayout.WEST)
    pnl.add(myField, BorderLayout.CENTER)
    // This SimpleColoredComponent is never shown; it is created only to read its padding,
    // icon-text gap and border. For example, an ipad.left of 1 and a gap of 2 give the icon a left
    // inset of 3.
    SimpleColoredComponent().also { src ->
      src.ipad.also { ipad ->
        src.iconTextGap.also { gap ->
          myIcon.border = EmptyBorder(ipad.top, ipad.left + gap, ipad.bottom, ipad.right)
        }
      }
      pnl.border = src.myBorder
    }
    // The panel itself refuses focus, so focus can only land in the field.
    pnl.isFocusable = false
    // PARENT_CHANGED fires on attach and on detach, and both cases request focus for the field.
    pnl.addHierarchyListener { if ((it.changeFlags and HierarchyEvent.PARENT_CHANGED.toLong()) != 0L) IdeFocusManager.getInstance(project).requestFocusInProject(myField, project) }
  }

  protected abstract fun createCompletionProvider(): TextFieldWithAutoCompletionListProvider<O>
}
