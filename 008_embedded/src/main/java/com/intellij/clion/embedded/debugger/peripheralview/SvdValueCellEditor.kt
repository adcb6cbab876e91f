/*
 * Edits SVD register and field values in the peripheral tree table by handing each edit to one of
 * two inner editors: a monospaced text field for numbers, or an editable combo box for fields that
 * support write enums. getTableCellEditorComponent picks the inner editor for the row and must run
 * before any stop, because doStopCellEditing uses it with !!. isCellEditable only allows an edit
 * when the session is suspended, the value is writable and no write is pending; otherwise it shows
 * a balloon. On commit, the inner editor parses and range-checks the text, stores it in the
 * SvdValue and launches an asynchronous register write through the debugger command executor.
 */
package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.JBColor
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.AbstractTableCellEditor
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

import java.awt.Component
import java.awt.Font
import java.awt.event.ActionListener
import java.awt.event.MouseEvent
import java.util.EventObject

import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.border.LineBorder

import kotlinx.coroutines.launch

import org.jetbrains.annotations.Nls

class SvdValueCellEditor(internal val myTable: SvdTreeTable, internal val myDebugProcess: CidrDebugProcess) : AbstractTableCellEditor() {

  /**
   * Commit logic shared by both inner editors; each subclass supplies its component, its way of
   * parsing text and where error balloons appear.
   */
  abstract inner class AbstractSvdValueEditor : AbstractTableCellEditor() {
    /**
     * Reset to false whenever an editor component is handed out; doStopCellEditing only validates
     * and writes on an unforced stop when this is true.
     */
    var wasChanged = false

    val textChangeListener: DocumentAdapter = SvdValueCellEditorAbstractSvdValueEditorTextChangeListenerClosure(this)

    abstract fun showEditingError(@Nls message: String)

    /**
     * Returning false keeps the editor open. It rejects when no row is being edited, when the
     * owning register already has a write pending, when the text doesn't parse, or when the value
     * exceeds the bit mask. Any exception is shown as a balloon instead of propagating.
     */
    override fun stopCellEditing(): Boolean {
      try {
        val svdValue = editingValue ?: return false

        if (svdValue.getRegister().isWritePending) {
          val errorMessage = EmbeddedBundle.message("svd.register.write.already.pending.error")
          showEditingError(errorMessage)
          return false
        }

        val value = cellEditorValue as? Long
        if (value == null || !isValueInRange(svdValue, value)) {
          val errorMessage = EmbeddedBundle.message("svd.register.invalid.value")
          showEditingError(errorMessage)
          return false
        }

        // The model value is set before the write is launched, and the write command is given the
        // owning register together with this value.
        svdValue.value = value

        writeRegisterToMemory(svdValue)

        return true
      }
      catch (error: Throwable) {
        showEditingError(error.localizedMessage)
        return false
      }
    }
  }

  /**
   * Set by switchUnderlayEditor for the row being edited; null for rows whose node is neither a
   * register nor a field.
   */
  private var myUnderlayEditor: AbstractSvdValueEditor? = null

  /**
   * The balloon hides on most outside interactions and does not request focus, so typing stays in
   * the editor.
   */
  private fun createBalloon(): Balloon =
    JBPopupFactory.getInstance()
      .createBalloonBuilder(errorComponent)
      .setHideOnAction(true)
      .setHideOnClickOutside(true)
      .setHideOnKeyOutside(true)
      .setHideOnCloseClick(true)
      .setHideOnFrameResize(true)
      .setRequestFocus(false)
      .setBorderColor(JBColor.border())
      .setFillColor(errorComponent.background)
      .createBalloon()

  /**
   * With colored set, outerComponent gets a red border; each inner editor clears it when it next
   * hands out its component. One listener is attached both to the balloon and to focusComponent's
   * focus events, which ties the balloon to that component.
   */
  private fun showError(@Nls message: String,
                        position: RelativePoint,
                        focusComponent: JComponent,
                        outerComponent: JComponent = focusComponent,
                        colored: Boolean = true) {
    errorComponent.text = message

    if (colored) {
      outerComponent.border = LineBorder(JBColor.RED)
    }

    val balloon = createBalloon()

    val showErrorListener = SvdValueCellEditorShowErrorListenerClosure(outerComponent, balloon)

    balloon.addListener(SvdValueCellEditorShowErrorClosure(focusComponent, showErrorListener))
    focusComponent.addFocusListener(showErrorListener)

    balloon.show(position, Balloon.Position.above)
  }

  private fun showSelectedError(@Nls message: String) {
    // Column 1 is treated as the value column; the balloon is anchored at that cell of the
    // selected row, with no red border since the table is not an input.
    val columnIndex = 1
    val valueColumnInsets = myTable.getCellRect(myTable.selectedRow, columnIndex, true)
    val relativePos = RelativePoint(myTable, valueColumnInsets.location)
    showError(message, relativePos, myTable, colored = false)
  }

  /**
   * One read-only field reused as the content of every error balloon; showError replaces its text
   * each time.
   */
  private val errorComponent = JBTextField().apply {
    isEditable = false
    border = null
  }

  /**
   * Used for registers and for fields without write enums; pressing Enter forces a commit.
   */
  private val numericCellEditor = object : AbstractSvdValueEditor() {
    private val myTextField = JBTextField()
    private val myTextFieldFont = Font("JetBrains Mono", Font.PLAIN, myTextField.font.size)
    private val myTextFieldBorder = myTextField.border

    init {
      myTextField.apply {
        font = myTextFieldFont
        addActionListener {
          doStopCellEditing(true)
        }
        document.addDocumentListener(textChangeListener)
      }
    }

    override fun showEditingError(@Nls message: String) {
      val position = RelativePoint(myTextField, myTextField.caret.magicCaretPosition)
      showError(message, position, myTextField)
    }

    // A null result (unparsable text) is reported by stopCellEditing as an invalid value.
    override fun getCellEditorValue(): Any? {
      return decodeLongOrNull(myTextField.text)
    }

    override fun getTableCellEditorComponent(
      table: JTable?,
      value: Any?,
      isSelected: Boolean,
      row: Int,
      column: Int
    ): Component? {
      val svdValue = getValueOnRow(row) ?: return null
      // A failed register starts with empty text instead of a stale display value; restoring the
      // saved border clears any red error border.
      myTextField.text = if (svdValue.getRegister().isFailed) "" else svdValue.displayValue
      myTextField.border = myTextFieldBorder
      wasChanged = false
      return myTextField
    }

  }

  /**
   * Lists the field's write-enum display names, but also accepts a typed number.
   */
  private val enumCellEditor = object : AbstractSvdValueEditor() {
    private val myComboBox = ComboBox<String>()
    private val myComboBoxBorder = myComboBox.border
    private val myEditorTextField: JTextField
    private val myEditorTextFieldFont: Font

    init {
      val editorComponent = myComboBox.editor.editorComponent
      myEditorTextField = editorComponent as JTextField
      myEditorTextFieldFont = Font("JetBrains Mono", Font.PLAIN, myEditorTextField.font.size)

      myComboBox.isEditable = true

      val actionListener = ActionListener {
        doStopCellEditing(true)
      }

      myComboBox.addActionListener(actionListener)
      myEditorTextField.addActionListener(actionListener)
      myEditorTextField.font = myEditorTextFieldFont
      myEditorTextField.document.addDocumentListener(textChangeListener)
    }

    // Tries an enum name first, then a number: for example, "0x3" with no matching enum name falls
    // back to decodeLongOrNull and gives 3.
    override fun getCellEditorValue(): Any? {
      val svdValue = editingValue as? SvdField
      if (svdValue != null) {
        val value = tryParseWriteEnumValue(svdValue, myEditorTextField.text)
        if (value != null) {
          return value
        }
      }

      return decodeLongOrNull(myEditorTextField.text)
    }

    override fun showEditingError(@Nls message: String) {
      val position = RelativePoint(myEditorTextField, myEditorTextField.caret.magicCaretPosition)
      showError(message, position, myEditorTextField, outerComponent = myComboBox)
    }

    override fun getTableCellEditorComponent(
      table: JTable?,
      value: Any?,
      isSelected: Boolean,
      row: Int,
      column: Int
    ): Component? {
      // The model is cleared before the null checks, so no stale list survives even when null is
      // returned.
      val comboBoxModel = myComboBox.model as DefaultComboBoxModel<String>
      comboBoxModel.removeAllElements()

      val svdValue = getValueOnRow(row) ?: return null
      val svdFieldValue = svdValue as? SvdField ?: return null

      val collection = svdFieldValue.svdEnumWrite.displayValues.toList()
      comboBoxModel.addAll(collection)

      myEditorTextField.text = if (svdValue.getRegister().isFailed) "" else svdValue.displayValue
      myComboBox.border = myComboBoxBorder
      // Selecting the current text lets the combo show the matching enum entry when there is one.
      myComboBox.selectedItem = myEditorTextField.text
      wasChanged = false
      return myComboBox
    }
  }

  /**
   * Null when the table has no tree, the row has no path, or the node is not an SvdValue.
   */
  private fun getValueOnRow(row: Int): SvdValue<*>? {
    val treePath = myTable.tree?.getPathForRow(row) ?: return null
    return treePath.lastPathComponent as? SvdValue<*>
  }

  /**
   * The tree selection is used to decide whether editing may start, while editingValue (from
   * editingRow) is used at commit.
   */
  private val selectedValue: SvdValue<*>?
    get() = myTable.tree.lastSelectedPathComponent as? SvdValue<*>

  private val editingValue: SvdValue<*>?
    get() {
      val row = myTable.editingRow
      // editingRow is negative when no edit is in progress.
      if (row < 0) return null
      return getValueOnRow(row)
    }

  /**
   * Mouse events need a left double-click; any other event, including null, may start an edit.
   */
  private fun causesEdit(event: EventObject?): Boolean {
    return if (event is MouseEvent) {
      SwingUtilities.isLeftMouseButton(event) && event.clickCount >= 2
    }
    else {
      true
    }
  }

  /**
   * Checks run in order: trigger, suspended session, a selected value, writable access, then no
   * pending write. Each failure except the trigger and the missing selection shows a balloon over
   * the selected row's value cell.
   */
  override fun isCellEditable(anEvent: EventObject?): Boolean {
    if (!causesEdit(anEvent)) return false

    if (!myDebugProcess.session.isSuspended) {
      val errorMessage = EmbeddedBundle.message("svd.register.not.suspended.error")
      showSelectedError(errorMessage)
      return false
    }

    val svdValue = selectedValue ?: return false
    if (!svdValue.access.isWritable) {
      val errorMessage = EmbeddedBundle.message("svd.register.not.writable.error")
      showSelectedError(errorMessage)
      return false
    }

    if (svdValue.getRegister().isWritePending) {
      val errorMessage = EmbeddedBundle.message("svd.register.write.already.pending.error")
      showSelectedError(errorMessage)
      return false
    }

    return true
  }

  /**
   * Returns at once; the write runs in the debug process's coroutine scope, so the isWritePending
   * checks are what stop overlapping edits.
   */
  private fun writeRegisterToMemory(svdValue: SvdValue<*>) {
    val register = svdValue.getRegister()
    myDebugProcess.coroutineScope.launch {
      myDebugProcess.debuggerCommandExecutor.executeCommandSuspend(
        block = SvdValueCellEditorRegisterWriter(register, this@SvdValueCellEditor, svdValue))
    }
  }

  /**
   * Forced stops (Enter or a combo action) always validate and write. Unforced stops with no text
   * change close without writing. If the inner editor rejects the value, the outer editor stays
   * open.
   */
  private fun doStopCellEditing(forced: Boolean = false): Boolean {
    return if (forced || myUnderlayEditor!!.wasChanged) {
      if (myUnderlayEditor!!.stopCellEditing()) super.stopCellEditing() else false
    }
    else {
      super.stopCellEditing()
    }
  }

  override fun stopCellEditing(): Boolean {
    return doStopCellEditing()
  }

  /**
   * Null when the current row has no inner editor.
   */
  override fun getCellEditorValue(): Any? {
    return myUnderlayEditor?.cellEditorValue
  }

  private fun switchUnderlayEditor(row: Int) {
    val svdValue = getValueOnRow(row)
    // A field uses the combo box only when isWriteEnumSupported is true; registers always use the
    // numeric editor.
    myUnderlayEditor = when (svdValue) {
      null -> null
      is SvdRegister -> numericCellEditor
      is SvdField -> if (svdValue.isWriteEnumSupported) enumCellEditor else numericCellEditor
      else -> null
    }
  }

  override fun getTableCellEditorComponent(
    table: JTable?,
    value: Any?,
    isSelected: Boolean,
    row: Int,
    column: Int
  ): Component? {
    switchUnderlayEditor(row)
    return myUnderlayEditor?.getTableCellEditorComponent(table, value, isSelected, row, column)
  }
}
