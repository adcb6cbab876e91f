/*
 * Shows a popup with a debugger expression editor for adding a live watch or editing an existing
 * one in a live watches table. createPopup picks a source position to give the expression context,
 * binds Enter and Ctrl+Enter to commit, puts the input in a bordered panel and builds the popup,
 * titled by whether a variable was passed. Committing closes the popup and passes the trimmed text
 * to the table's changeLiveExpression with the old variable, or null when adding.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditorLocation
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import com.intellij.xdebugger.impl.ui.XDebuggerExpressionComboBox
import com.jetbrains.cidr.execution.debugger.getCurrentPositionMixedModeAware

import java.awt.Component

import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent

import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.KeyStroke

class EditVariablePopup(private val table: LiveWatchesTreeTable) {

  private val project: Project = table.project
  private val session: LiveWatchesDebugSession = table.liveWatchesSession

  /**
   * A null oldVariable means add mode; a non-editable variable yields no popup and null is
   * returned.
   */
  fun createPopup(oldVariable: LiveWatchesVariable?): JBPopup? {

    if (oldVariable != null && !oldVariable.isEditable) {
      return null
    }

    // The `!!` throws if the parent process has no debug session.
    val xSession = session.parentProcess.session!!
    val currentPosition = xSession.getCurrentPositionMixedModeAware() ?: xSession.currentPosition

    // Fall back to the focused editor, then to any open editor with a location
    val bestSourcePosition = currentPosition ?: sourcePosition(FileEditorManager.getInstance(project).focusedEditor) ?:
    FileEditorManager.getInstance(project).allEditors.firstNotNullOfOrNull { sourcePosition(it) }

    val expressionInput = XDebuggerExpressionComboBox(
      project, session.parentProcess.editorsProvider, "clion.live.variables", bestSourcePosition, false, true, "RiderCppDebuggerLiveWatchesEditor"
    )

    // Declared before assignment because the Enter action below captures it; that action can only
    // fire once the popup built at the end exists.
    lateinit var popup: JBPopup
    val inputMap = expressionInput.editorComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterStroke")
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "enterStroke")
    expressionInput.editorComponent.actionMap.put("enterStroke", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        // Enter saves the text to history either way, but if the completion dropdown is open it
        // only hides it, so picking a suggestion does not commit.
        val comboPopup = expressionInput.comboBox.popup
        expressionInput.saveTextInHistory()
        if (comboPopup != null && comboPopup.isVisible) {
          comboPopup.hide()
          return
        }
        doChangeExpression(popup, expressionInput, oldVariable)
      }
    })

    val content = panel {
      row {
        cell(expressionInput.component)
          .align(AlignX.FILL)
      }
    }.withBorder(JBEmptyBorder(15))
      .withMinimumWidth(400)
      .withPreferredWidth(400)

    val builder = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(content, expressionInput.editorComponent)
      .setFocusable(true)
      .setRequestFocus(true)
      .setResizable(true)
      .setMovable(true)
      .setCancelKeyEnabled(true)
      .setCancelOnClickOutside(true)
      .setCancelOnOtherWindowOpen(true)
      .setProject(project)
      .setFocusOwners(
        arrayOf<Component>(expressionInput.editorComponent, table.tree))
      .setDimensionServiceKey(project, "cidr.debug.live.variable.popup", false)

    if (oldVariable == null) builder.setTitle(EmbeddedBundle.message("livewatches.popup.title.add"))
    else {
      // In edit mode the editor starts with the existing expression.
      expressionInput.expression = XExpressionImpl.fromText(oldVariable.expression)
      builder.setTitle(EmbeddedBundle.message("livewatches.popup.title.edit"))
    }
    popup = builder.createPopup()
    return popup
  }

  private fun sourcePosition(editor: FileEditor?): XSourcePosition? {
    val file = editor?.file ?: return null
    val position = (editor.currentLocation as? TextEditorLocation)?.position
    return XDebuggerUtil.getInstance().createPosition(file, position?.line ?: 0, position?.column ?: 0)
  }

  private fun doChangeExpression(popup: JBPopup, expressionInput: XDebuggerExpressionComboBox, oldVariable: LiveWatchesVariable?) {
    // The popup is closed before the expression is read and applied, so the table update runs with
    // the popup already gone.
    popup.closeOk(null)
    val expression = expressionInput.expression.expression.trim()
    table.changeLiveExpression(expression, oldVariable)
  }
}
