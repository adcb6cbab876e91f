// Stand-in for the host platform.
@file:JvmName("ListenerUiUtil")
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.hover.HoverListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/** Tells the listener when the mouse enters, moves over and leaves the component, until the disposable is disposed. */
fun JComponent.addMouseHoverListener(parentDisposable: Disposable?, listener: HoverListener) {
  val adapter = object : MouseAdapter() {
    override fun mouseEntered(e: MouseEvent) = listener.mouseEntered(e.component, e.x, e.y)
    override fun mouseMoved(e: MouseEvent) = listener.mouseMoved(e.component, e.x, e.y)
    override fun mouseExited(e: MouseEvent) = listener.mouseExited(e.component)
  }
  addMouseListener(adapter)
  addMouseMotionListener(adapter)
  if (parentDisposable != null) {
    Disposer.register(parentDisposable, Disposable {
      removeMouseListener(adapter)
      removeMouseMotionListener(adapter)
    })
  }
}

/** Calls the listener with the new text whenever the user (or code) changes the component's text, until the disposable ends. */
fun <T : javax.swing.text.JTextComponent> T.whenTextChangedFromUi(parentDisposable: Disposable? = null, listener: (String) -> Unit): T {
  val component = this
  val documentListener = object : javax.swing.event.DocumentListener {
    override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener(component.text)
    override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener(component.text)
    override fun changedUpdate(e: javax.swing.event.DocumentEvent) = listener(component.text)
  }
  document.addDocumentListener(documentListener)
  if (parentDisposable != null) com.intellij.openapi.util.Disposer.register(parentDisposable) { document.removeDocumentListener(documentListener) }
  return this
}

/** Calls the listener on each change of the component's text, until the disposable ends. */
fun <T : javax.swing.text.JTextComponent> T.whenTextChanged(parentDisposable: Disposable? = null, listener: (javax.swing.event.DocumentEvent) -> Unit): T {
  val documentListener = object : javax.swing.event.DocumentListener {
    override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener(e)
    override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener(e)
    override fun changedUpdate(e: javax.swing.event.DocumentEvent) = listener(e)
  }
  document.addDocumentListener(documentListener)
  if (parentDisposable != null) com.intellij.openapi.util.Disposer.register(parentDisposable) { document.removeDocumentListener(documentListener) }
  return this
}

/** Runs the listener the first time the component gets the focus. */
fun JComponent.onceWhenFocusGained(parentDisposable: Disposable? = null, listener: () -> Unit) {
  val focus = object : java.awt.event.FocusAdapter() {
    override fun focusGained(e: java.awt.event.FocusEvent) {
      removeFocusListener(this)
      listener()
    }
  }
  addFocusListener(focus)
  if (parentDisposable != null) Disposer.register(parentDisposable) { removeFocusListener(focus) }
}

/** Adds the focus listener until the disposable is disposed. */
fun JComponent.addFocusListener(parentDisposable: Disposable?, listener: java.awt.event.FocusListener) {
  addFocusListener(listener)
  if (parentDisposable != null) Disposer.register(parentDisposable, Disposable { removeFocusListener(listener) })
}

/** Calls the listener whenever the item state of the component changes (a selection, a check), until the disposable ends. */
fun <T : java.awt.ItemSelectable> T.whenStateChanged(parentDisposable: Disposable? = null, listener: (java.awt.event.ItemEvent) -> Unit): T {
  val itemListener = java.awt.event.ItemListener { listener(it) }
  addItemListener(itemListener)
  if (parentDisposable != null) Disposer.register(parentDisposable) { removeItemListener(itemListener) }
  return this
}
