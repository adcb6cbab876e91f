/*
 * Selects all text in a component or editor when it gains focus, except on temporary focus changes
 * and when focus comes back through window activation after being lost the same way. Focus
 * callbacks and editor mouse callbacks share per-component client properties. A press on an
 * unfocused editor moves the selection from focusGained to mouseReleased, and a drag cancels it.
 * install attaches the focus listener, and for an EditorTextField it also registers the mouse
 * listeners through customizeSettings.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.codeInsight.AutoPopupController
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.util.Key
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorSettingsProvider
import com.intellij.ui.EditorTextField

import java.awt.Component
import java.awt.event.FocusEvent
import java.awt.event.FocusListener

import javax.swing.JComponent
import javax.swing.text.JTextComponent

object AutoSelectListener : FocusListener, EditorMouseMotionListener, EditorMouseListener, EditorSettingsProvider {
  /**
   * Set only while focus was last lost through window activation, so switching back to the window
   * keeps the existing selection.
   */
  private val lostByActivation = Key.create<Boolean>("AUTO_SELECT_FOCUS_LOST_BY_ACTIVATION")
  // true: mouse pressed on an unfocused editor; false: focus arrived by that press, select on release
  private val delayed = Key.create<Boolean>("AUTO_SELECT_DELAYED")

  override fun focusGained(e: FocusEvent) {
    val c = e.component as? JComponent ?: return
    // The press marked this editor true, so it is flipped to false and mouseReleased selects once
    // the click has placed the caret.
    if (getDelayedState(c) == true) {
      setDelayedState(c, false)
      return
    }
    // && binds tighter than ||, so temporary gains are skipped whatever their cause.
    if (e.cause == FocusEvent.Cause.ACTIVATION && isLostByActivation(c) || e.isTemporary) return
    selectAll(c)
  }

  override fun focusLost(e: FocusEvent) {
    val c = e.component as? JComponent ?: return
    // Every focus loss overwrites the flag, so only the most recent loss counts.
    setLostByActivation(c, e.cause == FocusEvent.Cause.ACTIVATION)
  }

  override fun mouseDragged(e: EditorMouseEvent) {
    // With the state cleared, mouseReleased finds null and keeps the range the user dragged.
    setDelayedState(e.editor.contentComponent, null)
  }

  override fun mousePressed(event: EditorMouseEvent) {
    val c = event.editor.contentComponent
    // A focused editor gets no focusGained, so the click is handled normally.
    if (c.isFocusOwner) return
    setDelayedState(c, true)
  }

  override fun mouseReleased(event: EditorMouseEvent) {
    val c = event.editor.contentComponent
    // Only false, meaning focus arrived through this press, triggers selection.
    if (getDelayedState(c) == false) {
      setDelayedState(c, null)
      selectAll(c)
      val project = event.editor.project
      if (project != null && event.editor.getUserData(AutoPopupController.AUTO_POPUP_ON_FOCUS_GAINED) == true) {
        ApplicationManager.getApplication().invokeLater {
          AutoPopupController.getInstance(project).scheduleAutoPopup(event.editor)
        }
      }
    }
  }

  private fun selectAll(c: JComponent) {
    // Disabled components are never selected.
    if (!c.isEnabled) return

    // Other component types are left unchanged.
    when (c) {
      is EditorComponentImpl -> c.editor.selectionModel.setSelection(0, c.editor.document.textLength)
      is JTextComponent -> c.selectAll()
    }
  }

  override fun customizeSettings(editor: EditorEx) {
    editor.addEditorMouseMotionListener(this)
    editor.addEditorMouseListener(this)
  }

  fun install(c: JComponent) {
    c.addFocusListener(this)
    if (c is EditorTextField) {
      c.addSettingsProvider(this)
    }
  }

  private fun setLostByActivation(c: JComponent, state: Boolean) {
    // Stores null instead of false, so the property is removed.
    ClientProperty.put(c, lostByActivation, if (state) true else null)
  }

  private fun isLostByActivation(c: JComponent): Boolean {
    return ClientProperty.get(c, lostByActivation) == true
  }

  private fun setDelayedState(c: JComponent, state: Boolean?) {
    ClientProperty.put(c, delayed, state)
  }

  private fun getDelayedState(c: JComponent): Boolean? {
    return ClientProperty.get(c, delayed)
  }
}
